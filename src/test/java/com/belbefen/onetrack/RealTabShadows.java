/*
 * Robolectric shadows for TabActivity, TabHost and TabHost.TabSpec that pass each overridden call
 * to Android's own code instead of the built-in fake behaviour. Each shadow holds the shadowed
 * instance in its @RealObject field. On every call it builds a reflector over that instance, and
 * the reflector's @Direct method runs the framework's method body. The three reflector interfaces
 * at the end give each shadow its typed view of the framework methods.
 */
package com.belbefen.onetrack;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's built-in ShadowTabActivity / ShadowTabHost / ShadowTabSpec are legacy fakes:
 * TabActivity.getTabHost() returns a new, detached TabHost; TabHost.addTab() adds the indicator
 * to the TabHost itself (not to the TabWidget); setCurrentTab() only records an index.
 * These shadows subclass the built-in ones (so shadowOf(...) casts still work) but call
 * straight through to the real framework code.
 * Use: @Config(shadows = {RealTabShadows.Activity.class, RealTabShadows.Host.class, RealTabShadows.Spec.class})
 */
public final class RealTabShadows {
    /**
     * The private constructor keeps the holder class from being created; only its nested types are
     * used.
     */
    private RealTabShadows() {}

    @Implements(TabActivity.class)
    public static class Activity extends ShadowTabActivity {
        @RealObject private TabActivity real;

        @Implementation
        protected TabHost getTabHost() { return reflector(TabActivityReflector.class, real).getTabHost(); }

        @Implementation
        protected TabWidget getTabWidget() { return reflector(TabActivityReflector.class, real).getTabWidget(); }
    }

    /**
     * Extending ShadowTabHost keeps shadowOf(tabHost) typed as before; ShadowTabHost methods not
     * overridden here are still inherited from it.
     */
    @Implements(TabHost.class)
    public static class Host extends ShadowTabHost {
        @RealObject private TabHost real;

        /**
         * A new reflector is built over the real host on each call, so this shadow keeps no state
         * of its own beyond the injected instance.
         */
        private TabHostReflector r() { return reflector(TabHostReflector.class, real); }

        @Implementation protected TabSpec newTabSpec(String tag) { return r().newTabSpec(tag); }
        /**
         * With the framework's addTab, the indicator lands in the TabWidget, so
         * getTabWidget().getTabCount() and getChildTabViewAt(i) see the added tabs.
         */
        @Implementation protected void addTab(TabSpec tabSpec) { r().addTab(tabSpec); }
        /**
         * Runs TabHost's own tab switch, so the content view shown and any listener set through
         * setOnTabChangedListener follow the framework's rules.
         */
        @Implementation protected void setCurrentTab(int index) { r().setCurrentTab(index); }
        @Implementation protected void setCurrentTabByTag(String tag) { r().setCurrentTabByTag(tag); }
        @Implementation protected int getCurrentTab() { return r().getCurrentTab(); }
        @Implementation protected String getCurrentTabTag() { return r().getCurrentTabTag(); }
        @Implementation protected void setOnTabChangedListener(TabHost.OnTabChangeListener l) { r().setOnTabChangedListener(l); }
        @Implementation protected View getCurrentView() { return r().getCurrentView(); }
        @Implementation protected TabWidget getTabWidget() { return r().getTabWidget(); }
    }

    /**
     * The real TabHost.addTab reads the spec's indicator and content, so the spec's setters must
     * also run the framework code for addTab to find them set.
     */
    @Implements(TabSpec.class)
    public static class Spec extends ShadowTabHost.ShadowTabSpec {
        @RealObject private TabSpec real;

        private TabSpecReflector r() { return reflector(TabSpecReflector.class, real); }

        @Implementation protected String getTag() { return r().getTag(); }
        /**
         * Each setter returns the TabSpec that the framework's setter returns, so chained calls
         * keep working.
         */
        @Implementation protected TabSpec setIndicator(View view) { return r().setIndicator(view); }
        @Implementation protected TabSpec setIndicator(CharSequence label) { return r().setIndicator(label); }
        @Implementation protected TabSpec setIndicator(CharSequence label, Drawable icon) { return r().setIndicator(label, icon); }
        @Implementation protected TabSpec setContent(Intent intent) { return r().setContent(intent); }
        @Implementation protected TabSpec setContent(TabHost.TabContentFactory f) { return r().setContent(f); }
        @Implementation protected TabSpec setContent(int viewId) { return r().setContent(viewId); }
    }

    @ForType(TabActivity.class)
    interface TabActivityReflector {
        @Direct TabHost getTabHost();
        @Direct TabWidget getTabWidget();
    }

    @ForType(TabHost.class)
    interface TabHostReflector {
        @Direct TabSpec newTabSpec(String tag);
        @Direct void addTab(TabSpec tabSpec);
        @Direct void setCurrentTab(int index);
        @Direct void setCurrentTabByTag(String tag);
        @Direct int getCurrentTab();
        @Direct String getCurrentTabTag();
        @Direct void setOnTabChangedListener(TabHost.OnTabChangeListener l);
        @Direct View getCurrentView();
        @Direct TabWidget getTabWidget();
    }

    @ForType(TabSpec.class)
    interface TabSpecReflector {
        @Direct String getTag();
        @Direct TabSpec setIndicator(View view);
        @Direct TabSpec setIndicator(CharSequence label);
        @Direct TabSpec setIndicator(CharSequence label, Drawable icon);
        @Direct TabSpec setContent(Intent intent);
        @Direct TabSpec setContent(TabHost.TabContentFactory f);
        @Direct TabSpec setContent(int viewId);
    }
}

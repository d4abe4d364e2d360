package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.belbefen.onetrack.R;

/**
 * Shows the info page when the "info" extra is true, otherwise the FAQ page.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        boolean info = getIntent().getBooleanExtra("info", false);
        setTitle(getString(info ? R.string.infoTitle : R.string.faqTitle));

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(getString(info ? R.string.infoUrl : R.string.faqUrl));
    }
}

package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.belbefen.onetrack.R;
import com.belbefen.onetrack.network.HTTPPostHandler;

/**
 * Shows the service's info page when the "info" extra is true, otherwise its FAQ page.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        boolean info = getIntent().getBooleanExtra("info", false);
        setTitle(getString(info ? R.string.infoTitle : R.string.faqTitle));

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(HTTPPostHandler.baseUrl + getString(info ? R.string.infoUrl : R.string.faqUrl));
    }
}

package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.belbefen.onetrack.R;

/**
 * Shows the page of a message's link, given in the "url" extra.
 */
public class WebActionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

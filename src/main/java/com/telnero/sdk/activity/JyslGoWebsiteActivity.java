/*
 * Shows a full-screen WebView with JavaScript on and loads the url extra; the plain WebViewClient
 * keeps link navigation inside this view instead of passing it to a browser.
 */
package com.telnero.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在 WebView 中打开 extra "url"
 */
public class JyslGoWebsiteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

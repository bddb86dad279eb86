/*
 * Loads the page named by the "webview_url" extra and retitles the toolbar with each title the
 * page reports, starting from an empty title set up front.
 */
package com.zalvomex.leji;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page named by the "webview_url" extra, titled with the page's own title.
 */
public class BaseWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        setUpToolBar("");
        final TextView titleTextView = (TextView) findViewById(R.id.tool_bar_title);
        WebView webView = (WebView) findViewById(R.id.base_webview);
        // Without a client of its own, the WebView would hand followed links to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleTextView.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("webview_url"));
    }
}

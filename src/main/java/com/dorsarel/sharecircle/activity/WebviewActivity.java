/*
 * Reads the URL extra once in onCreate and loads it into a WebView with JavaScript on.
 * onBackPressed walks back through the pages visited inside the view before it leaves the screen.
 */
package com.dorsarel.sharecircle.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.view.ActionBar;

/**
 * Shows a web page (an item's source page) given by the "URL" extra, following its links in place.
 */
public class WebviewActivity extends XCircleBaseActivity {
    public static final String KEY_URL = "URL";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        ((ActionBar) findViewById(R.id.actionbar)).initActionBar(this, "");
        mWebView = (WebView) findViewById(R.id.common_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes tapped links load inside this WebView instead of being
        // handed to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(KEY_URL);
        // Without the extra the view stays blank instead of loading null.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited inside the view; only on the first page does
        // it close the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

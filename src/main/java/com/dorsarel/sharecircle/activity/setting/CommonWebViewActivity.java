/*
 * Shows one of four bundled HTML pages from the app's assets in a WebView, choosing the page and
 * the action bar title from an integer extra in the launching intent.
 */
package com.dorsarel.sharecircle.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.view.ActionBar;

public class CommonWebViewActivity extends XCircleBaseActivity {
    /**
     * Intent extra key whose int value selects the page; the four constants below are the accepted
     * values.
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final int KEY_USAGE_AGREEMENT = 3010;
    public static final int KEY_PRIVACY_POLICY = 3020;
    public static final int KEY_HELP = 3030;
    public static final int KEY_ABOUT = 3040;

    private WebView mWebView;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_webview);
        mWebView = (WebView) findViewById(R.id.webview);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);

        Intent intent = getIntent();
        // A missing extra falls back to the usage agreement page, while a value matching no case
        // loads nothing and leaves the title empty.
        int type = intent.getIntExtra(KEY_TYPE, KEY_USAGE_AGREEMENT);
        String title = "";
        switch (type) {
            case KEY_USAGE_AGREEMENT:
                mWebView.loadUrl("file:///android_asset/usageAgreement.html");
                title = "使用条款";
                break;
            case KEY_PRIVACY_POLICY:
                mWebView.loadUrl("file:///android_asset/privacypolicy.html");
                title = "隐私策略";
                break;
            case KEY_HELP:
                mWebView.loadUrl("file:///android_asset/help.html");
                title = "帮助";
                break;
            case KEY_ABOUT:
                mWebView.loadUrl("file:///android_asset/about.html");
                title = "关于";
                break;
        }

        // The title is set after the switch so it matches whichever page was loaded.
        mActionBar.initActionBar(this, title);
    }
}

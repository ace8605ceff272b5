/*
 * Shows one web page in the SDK WebView. onCreate builds and configures the views, then loads the
 * "url" extra. Link clicks load in the same view, and a progress bar tracks loading until it
 * reaches 100. onDestroy releases the WebView.
 */
package com.sytevio.sony_dpj_android.menu.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 隐私政策网页 (extra "url")
 */
public class PrivacyPolicyWebViewActivity extends BaseActivity2 {

    private WebView mWebView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_web_view);
        // Assigns mWebView, which the loadUrl call below needs.
        initView();

        String url = getIntent().getStringExtra("url");
        LogUtil.d("===隐私政策===", "=====>url:" + url);
        // A null or empty extra leaves the page blank and loads nothing.
        if (url != null && url.length() > 0) {
            mWebView.loadUrl(url);
        }
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.privacyWebActivityIvBack), this);

        progressBar = (ProgressBar) findViewById(R.id.privacyWebActivityProgressBar);
        mWebView = (WebView) findViewById(R.id.privacyWebActivityWebView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode scales the page to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 链接在本页内打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading the url keeps navigation inside this view instead
                // of handing the link elsewhere.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                progressBar.setProgress(i);
                // Progress runs from 0 to 100. The bar hides only at 100 and shows again when a
                // new load reports less.
                progressBar.setVisibility(i == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            // Set to null so the guard above skips destroy if this code runs again.
            mWebView = null;
        }
    }
}

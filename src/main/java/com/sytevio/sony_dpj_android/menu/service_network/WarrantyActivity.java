package com.sytevio.sony_dpj_android.menu.service_network;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.sytevio.sony_dpj_android.BaseActivity;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WarrantyActivity extends BaseActivity {

    private WebView mWebView;
    private AudioManager mAudioManager;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;
    private WarnDialog warnDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_warranty);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        initView();

        initDialog();

        initData();
    }

    private void initData() {

        JwHttpUtil.post("getwarrantyaddress", true, new HashMap<String, String>(), new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void stringCallBack(String response) {

                LogUtil.d("===service===", "====>" + response);
                loadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (200 == jsonObject.optInt("code", -1)) {

                        String address = jsonObject.optString("address", "http://nopath");
                        mWebView.loadUrl(address);

                    } else {

                        warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    warnDialog.show(StringConfig.netError);
                }

            }

            @Override
            public void netError() {
                loadingDialog.dismiss();
                mWebView.loadUrl("http://nopath");
                warnDialog.show(StringConfig.netError);
            }
        });

    }


    private void initDialog() {
        warnDialog = DialogUtil.createWarnDialog(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    private void initView() {

        ViewUtil.finishActivity(findViewById(R.id.warrantyActivityIvBack), this);

        mWebView = (WebView) findViewById(R.id.warrantyWebview);
        progressBar = (ProgressBar) findViewById(R.id.warrantyProgressBar);

        initWebView();
    }

    private void initWebView() {

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本

        webSettings.setSupportZoom(true); // 支持变焦
        webSettings.setUseWideViewPort(true); // 可以对网页中的内容自适应缩放
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebChromeClient(new WebClient());

        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                mWebView.setWebChromeClient(new WebClient());
                view.loadUrl(url);
                return true;
            }
        });
    }

    class WebClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);

            LogUtil.d("===设备延保===", "==============>progress:" + newProgress);
            progressBar.setProgress(newProgress);

            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        try {
            if (mWebView != null) {
                Method m = mWebView.getClass().getMethod("onPause");
                m.invoke(mWebView, (Object[]) null);
            }
            requestAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        try {
            if (mWebView != null) {
                Method m = mWebView.getClass().getMethod("onResume");
                m.invoke(mWebView, (Object[]) null);
            }
            abandonAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }

    }


    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            if (mAudioManager == null)
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(audioFocusChangeListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 && mAudioManager != null) {
            mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        }
    }

}

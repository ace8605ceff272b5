/*
 * Shows the maintenance-order lookup in an X5 WebView whose target URL comes from the server.
 * onCreate builds the views, shows a LoadingDialog, and then posts "getmaintenanceaddress". Both
 * callbacks dismiss that dialog and either load the returned address or show a warning. The
 * WebChromeClient drives a progress bar. The lifecycle methods forward pause and resume to the
 * WebView by reflection, request or release audio focus, and on destroy cancel pending OkHttp
 * calls and destroy the WebView.
 */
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

/**
 * 维修单查询页面
 */
public class MaintenanceActivity extends BaseActivity {

    private WarnDialog warnDialog;
    private LoadingDialog loadingDialog;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        // The order matters: the request callbacks in initData use mWebView and loadingDialog,
        // which initView and initDialog must already have set.
        initView();
        initDialog();
        initData();
    }

    private void initData() {
        // No progress dialog is passed here; the LoadingDialog shown in initDialog is the only
        // busy indicator and is dismissed in each callback.
        JwHttpUtil.post("getmaintenanceaddress", true, new HashMap(), new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                loadingDialog.dismiss();
                mWebView.loadUrl("http://nopath");
                warnDialog.show(StringConfig.netError);
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===service===","====>" + response);
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (200 == jsonObject.optInt("code", -1)){
                        String address = jsonObject.optString("address","http://nopath");
                        mWebView.loadUrl(address);
                    }else {
                        warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is reported with the same network-error text as a
                    // failed request.
                    e.printStackTrace();
                    warnDialog.show(StringConfig.netError);
                }

            }
        });
    }

    private void initDialog() {
        warnDialog = DialogUtil.createWarnDialog(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

    }

    private void initView() {
        ViewUtil.finishActivity(findViewById(R.id.maintenanceActivityIvBack), this);
        mWebView = findViewById(R.id.maintenanceWebview);
        progressBar = findViewById(R.id.maintenanceProgressBar);

        initWebView();
    }

    private void initWebView(){
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        webSetting.setSupportZoom(true);//支持缩放
        webSetting.setUseWideViewPort(true);//优先使用广域导航
        //工具：启用缩放
        webSetting.setBuiltInZoomControls(true);

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);

        mWebView.setWebChromeClient(new WebClient());
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                //覆写此方法是为了 跟 设置此HttpWebView的WebChromeVlient 进行适配
                mWebView.setWebChromeClient(new WebClient());
                webView.loadUrl(url);
                // Returning true after loading the URL in the same WebView keeps link navigation
                // inside this page.
                return true;
            }
        });
    }


    class WebClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            LogUtil.d("===维修单查询===", "==============>progress:" + newProgress);
            progressBar.setProgress(newProgress);
            if (newProgress == 100){
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /************ 下面的代码为 设置 webView 的 onPause 和 onResume 方法 ************/
    private WebView mWebView;
    private AudioManager mAudioManager;
    /**
     * The listener ignores every focus change; it exists so that the same object can be passed to
     * both requestAudioFocus and abandonAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                // getMethod looks up the public no-argument onPause on the runtime WebView class;
                // any lookup or invoke failure is caught below, which also skips
                // requestAudioFocus.
                Method method = mWebView.getClass().getMethod("onPause");
                method.invoke(mWebView, (Object[]) null);

            }
            // Focus is requested on pause and abandoned on resume, the reverse of the usual
            // pairing.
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
                Method method = mWebView.getClass().getMethod("onResume");
                method.invoke(mWebView, (Object[]) null);
            }
            abandonAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 所有的Call的请求都会被取消
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
        if (mWebView != null) {
            // The WebView is destroyed and its reference cleared, so the null checks in onPause
            // and onResume stop any later reflective call.
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void requestAudioFocus() {
        // The audio-focus calls were added after ECLAIR_MR1 (API 7), so this check limits them to
        // API 8 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(audioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(audioFocusChangeListener);
            }
        }
    }
}

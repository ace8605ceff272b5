/*
 * Shows one site's detail page in an embedded WebView. When the launching screen passes a page
 * URL, that URL is loaded directly, with ticket and activity query parameters added for
 * questionnaires. Otherwise initData asks the server for the page's HTML, sending the update time
 * kept in the database for the cached file. parseJson rewrites that file and its database row when
 * the server sends new content, then displays the file. The loading dialog is shown in onCreate
 * and dismissed on whichever path finishes first. onDestroy cancels pending HTTP calls and
 * destroys the WebView.
 */
package com.sytevio.sony_dpj_android.home.tab_e;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.sytevio.sony_dpj_android.BaseActivity;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.sytevio.sony_dpj_android.utils.FileUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteDetailActivity extends BaseActivity {

    private WebView mWebView;
    private String info_url = "";
    private String info_id = "";
    private String is_questionnaire = "";
    private MyDataBase db;
    private String updateTime;
    private LoadingDialog loadingDialog;
    private String citypartid = "";
    private String activity_id = "";
    private String cacheFileName;

    private AudioManager mAudioManager;
    /**
     * Passed to requestAudioFocus and abandonAudioFocus; focus changes are received and ignored.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_detail);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);  //TRANSLUCENT-半透明
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Fields keep their "" defaults when there are no extras; info_id alone has no default
        // inside the bundle.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            info_id = bundle.getString(StringConfig.infoId);
            info_url = bundle.getString(StringConfig.infoUrl, "");
            is_questionnaire = bundle.getString(StringConfig.isQuestions, "");
            citypartid = bundle.getString(StringConfig.citypartid, "");
            activity_id = bundle.getString(StringConfig.activityId, "");
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initView();
        // An empty info_url (the default) selects the server-fetch path; any other value is loaded
        // as is and the dialog is dismissed at once.
        if (!"".equals(info_url)) {
            if ("1".equals(is_questionnaire)) {
                loadingDialog.dismiss();
                // For questionnaires the query is built by plain concatenation, which assumes
                // info_url carries no query string of its own. The logged form leaves out the
                // ticket.
                mWebView.loadUrl(info_url + "?ticket=" + SPUtil.getString(StringConfig.ticket) + "&citypartid=" + citypartid + "&activityid=" + activity_id);
                LogUtil.d("===调查问卷===", "======>url:" + info_url + "?citypartid=" + citypartid + "&activityid=" + activity_id);
            } else {
                loadingDialog.dismiss();
                mWebView.loadUrl(info_url);
                LogUtil.d("===分站详情===", "=======>url:" + info_url);
            }
        } else {
            initData();
        }
    }

    private void initData() {
        // The database must be read before the cache check below, because parseJson later uses db
        // and the updateTime chosen here.
        db = ((MyApplication) getApplicationContext()).db;
        db.createTable("Table_site_detail", "file_name", "update_time");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("info_id", info_id);
        cacheFileName = StringConfig.siteDetailFile + info_id + StringConfig.html;
        // The timestamp is only trusted when the cached HTML file is actually on disk. A missing
        // file forces "0", which the server receives as updateTime and which makes parseJson
        // insert a new row instead of updating one.
        if (FileUtil.isFileExist(StringConfig.extraFiles + cacheFileName)) {
            updateTime = db.getData("Table_site_detail", "file_name", "update_time", cacheFileName);
            LogUtil.d("===分站详情===", "==========>数据库中的时间: " + updateTime);
        } else {
            updateTime = "0";
        }
        hashMap.put("updateTime", updateTime);

        JwHttpUtil.post(this, null, "getcityinfo", true, hashMap, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                loadingDialog.dismiss();
                // On a network failure the last cached copy is shown if one exists; otherwise the
                // WebView stays empty.
                if (FileUtil.isFileExist(StringConfig.extraFiles + StringConfig.siteDetailFile + info_id + StringConfig.html)) {
                    mWebView.loadUrl(StringConfig.filesCachePath + StringConfig.siteDetailFile + info_id + StringConfig.html);
                }
            }

            @Override
            public void stringCallBack(String response) {
                loadingDialog.dismiss();
                parseJson(response);
            }
        });
    }

    private void parseJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (200 == jsonObject.optInt("code")) {
                String info_html = jsonObject.optString("info_html");
                // A missing is_update defaults to "1", so an older response without the flag still
                // rewrites the cache.
                String is_update = jsonObject.optString("is_update", "1");
                String lastUpdate = jsonObject.optString("updateTime", "0");
                LogUtil.d("===分站===", "====>更新: " + jsonObject.has("is_update") + ", is_update: " + is_update + ", updateTime: " + lastUpdate);
                if (!"0".equals(is_update)) {
                    FileUtil.writeFileSdcardFile(StringConfig.siteDetailFile + info_id + StringConfig.html, info_html);


                    // "0" here means initData found no cached file, so no row exists yet for
                    // cacheFileName. For example, on the first visit the row is inserted with the
                    // server's updateTime; on later visits that row is updated.
                    if("0".equals(updateTime)){
                        db.saveJson("Table_site_detail", "file_name", "update_time", cacheFileName, lastUpdate);
                    }else{
                        db.updateData("Table_site_detail", cacheFileName, lastUpdate);
                    }
                }

                // Runs whether or not the content changed, so the page always comes from the local
                // file once the server answers with code 200.
                mWebView.loadUrl(StringConfig.filesCachePath + StringConfig.siteDetailFile + info_id + StringConfig.html);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ViewUtil.finishActivity(findViewById(R.id.siteDetailActivityIvBack), this);
        mWebView = (WebView) findViewById(R.id.siteDetailWebview);
        initWebView();

    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setMixedContentMode(0);
        }
        mWebView.setWebChromeClient(new WebChromeClient());
        // Every navigated link is loaded in this same WebView and reported as handled, so no other
        // app is launched for it.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.setWebChromeClient(new WebChromeClient());
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Maps WebView progress (0–100) onto the activity progress scale by multiplying by 100; for
     * example, 45 becomes 4500.
     */
    class WebClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
            SiteDetailActivity.this.setTitle("Loading");
            SiteDetailActivity.this.setProgress(i * 100);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                // The WebView's pause and resume are called by reflection; any failure, including
                // a missing method, is caught below and only printed.
                mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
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
                mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
            }
            abandonAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued and running call on the shared OkHttp client, not only the calls
        // this screen started.
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
        if (mWebView != null) {
            mWebView.destroy();
            // Nulling the field makes the null checks in onPause and onResume skip the destroyed
            // view.
            mWebView = null;
        }
    }

    private void requestAudioFocus() {
        // Audio focus calls are made only above API level 7, where AudioManager offers them; the
        // manager is fetched again if onCreate had not stored it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            }
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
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

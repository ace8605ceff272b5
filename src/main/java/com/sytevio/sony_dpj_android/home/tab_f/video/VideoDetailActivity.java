/*
 * Shows a video's detail page, which is an HTML file cached on local storage, and lets the user
 * share it. onCreate shows a loading dialog and reads the video id from the intent. initData then
 * posts that id together with the cached page's update time. A successful reply may rewrite the
 * cached file and its database row, and every path except a network failure with no cached file
 * then loads that file into the WebView. Share fields taken from the reply feed the share dialog's
 * buttons, and DownPic fills the thumb bitmap that shareWay later sends as the WX thumbnail.
 */
package com.sytevio.sony_dpj_android.home.tab_f.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sytevio.sony_dpj_android.BaseActivity;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.ShareDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.sytevio.sony_dpj_android.qqapi.ShareUitl;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.FileUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.wxapi.WXCallBackListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends BaseActivity implements WXCallBackListener {
    private WebView mWebView;
    private Toolbar toolbar;

    private ShareDialog shareDialog;
    private WarnDialog warnDialog;

    private String videoId;
    private String share_url;
    private String share_image_url;
    private String share_name;
    private String share_text;
    /**
     * Built as videoFile + videoId + html, and used both as the file name on storage and as the
     * key column value in Table_video_detail.
     */
    private String cacheFileName;
    /**
     * "0" means no cached file existed when the screen opened, otherwise the time read from the
     * database; it is sent to the server and later chooses insert versus update.
     */
    private String updateTime;

    private MyDataBase db;

    private IWXAPI api;
    /**
     * Written by DownPic on its background thread; until that finishes it stays null, and shareWay
     * then falls back to the launcher icon.
     */
    private Bitmap thumb;
    private Bitmap mBitmap;
    private LoadingDialog loadingDialog;
    private AudioManager mAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Dialogs and views are built before initData because its callbacks dismiss loadingDialog,
        // may show warnDialog and load into mWebView.
        initDialog();
        initView();
        // If the extra is missing this is null, and string concatenation then puts the text "null"
        // into cacheFileName.
        videoId = getIntent().getStringExtra(StringConfig.videoId);
        initData();
    }

    private void initDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        shareDialog = new ShareDialog(this);
        DialogLayoutUtil.makeDialogBottom(shareDialog);

        warnDialog = DialogUtil.createWarnDialog(this);

        // The QQ and QZone handlers read the share fields at click time, so a click before the
        // server reply passes nulls.
        shareDialog.setOnShareBtnClickListener(new ShareDialog.OnShareBtnClickListener() {
            @Override
            public void wxFriends() {
                shareWay(SendMessageToWX.Req.WXSceneSession);
            }

            @Override
            public void wxCircle() {
                shareWay(SendMessageToWX.Req.WXSceneTimeline);
            }

            @Override
            public void sina() {

            }

            @Override
            public void qq() {
                new ShareUitl(VideoDetailActivity.this, VideoDetailActivity.this).shareToQQ(share_name, share_url, share_text, share_image_url);
            }

            @Override
            public void qzone() {
                new ShareUitl(VideoDetailActivity.this, VideoDetailActivity.this).shareToQZone(share_name, share_url, share_text, share_image_url);
            }
        });
    }

    /**
     * scene selects the chat or timeline target. Each call sends a mutable ARGB_8888 copy of
     * thumb, never thumb itself.
     */
    private void shareWay(int scene) {
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = share_url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = share_name;
            msg.description = share_text;
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
            mBitmap = thumb.copy(Bitmap.Config.ARGB_8888, true);
            msg.thumbData = Util.bmpToByteArray(mBitmap, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        } else {
            // Reached when the WX app is missing or its API is unsupported.
            warnDialog.show(StringConfig.noWeixin);
        }
    }

    /**
     * For example, type "webpage" at time 12345 ms gives "webpage12345"; a null type gives just
     * "12345".
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void initData() {
        db = ((MyApplication) getApplicationContext()).db;
        // Table of cache file names and their last server update time, read below and written in
        // the reply handler.
        db.createTable("Table_video_detail", "file_name", "update_time");

        Map<String, String> map = new HashMap<>();
        map.put("video_id", videoId);

        cacheFileName = StringConfig.videoFile + videoId + StringConfig.html;
        // The stored time is trusted only if the cached file is still on disk; otherwise "0" is
        // sent, which makes the row be inserted afresh when the reply arrives.
        if (FileUtil.isFileExist(StringConfig.extraFiles + cacheFileName)) {
            updateTime = db.getData("Table_video_detail", "file_name", "update_time", cacheFileName);
            LogUtil.d("===video详情===", "==========>数据库中的时间: " + updateTime);
        } else {
            updateTime = "0";
        }
        map.put("updateTime", updateTime);

        JwHttpUtil.post("getvideodetail", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                loadingDialog.dismiss();
                // Offline fallback: show the last cached page if there is one, else only the
                // warning.
                if (FileUtil.isFileExist(StringConfig.extraFiles + cacheFileName)) {
                    mWebView.loadUrl(StringConfig.filesCachePath + cacheFileName);
                } else {
                    warnDialog.show(StringConfig.netError);
                }
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===video详情===", "=========>" + response);
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code", -1);
                    if (200 == code) {
                        String video_html = jsonObject.optString("video_html");
                        share_url = jsonObject.optString("share_url");
                        share_image_url = jsonObject.optString("share_image_url");
                        share_name = jsonObject.optString("share_name");
                        share_text = jsonObject.optString("share_text");
                        // A missing updateTime is stored as "0", and a missing is_update defaults
                        // to "1", so an absent flag counts as changed and the file is rewritten.
                        String lastUpdate = jsonObject.optString("updateTime", "0");
                        String is_update = jsonObject.optString("is_update", "1");

                        // is_update "0" means the cached copy is current, so neither the file nor
                        // the row is touched.
                        if (!"0".equals(is_update)) {
                            FileUtil.writeFileSdcardFile(cacheFileName, video_html);
                            // updateTime "0" means no file existed at request time, so a new row
                            // is saved; otherwise the existing row keyed by cacheFileName is
                            // updated.
                            if ("0".equals(updateTime)) {
                                db.saveJson("Table_video_detail", "file_name", "update_time", cacheFileName, lastUpdate);
                            } else {
                                db.updateData("Table_video_detail", cacheFileName, lastUpdate);
                            }
                        }
                        // Loaded only after the write above, so the WebView reads the new content.
                        mWebView.loadUrl(StringConfig.filesCachePath + cacheFileName);
                        // Started here because share_image_url has only just been set.
                        new DownPic().execute(share_image_url);
                    } else {
                        // Any non-200 code, or JSON that fails to parse below, still shows
                        // whatever cached file exists.
                        mWebView.loadUrl(StringConfig.filesCachePath + cacheFileName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mWebView.loadUrl(StringConfig.filesCachePath + cacheFileName);
                }
            }
        });
    }

    @Override
    public void wxCallBack(String result) {
        warnDialog.show(result);
    }

    private void initView() {
        initToolBar();
        mWebView = (WebView) findViewById(R.id.video_detail_webview);
        initWebView();
        findViewById(R.id.video_detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });

    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.video_detail_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDetailActivity.this.finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.images_return);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 0: always allow mixed content
            webSettings.setMixedContentMode(0);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.setWebChromeClient(new WebChromeClient());
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                // Called through reflection. If it throws, the catch swallows the exception and
                // requestAudioFocus below is skipped.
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
            // As in onPause, a reflection failure skips this call.
            abandonAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // OkHttpUtils.getInstance() returns one shared client, so this cancels every queued and
        // running call on it, not only this screen's request.
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
        if (mWebView !=null){
            // Set to null afterwards so the null checks in onPause and onResume skip it.
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Focus changes are received but ignored, and the same instance must be passed to both request
     * and abandon so they match.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };

    //每次暂停 自动获取视频播放焦点
    private void requestAudioFocus() {
        // Audio focus calls exist only from API 8 upward, hence the strict greater-than check on
        // ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }

            if (null != mAudioManager) {
                // Requests lasting focus on the music stream.
                mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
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

    /**
     * Fetches the share image after the reply arrives. Its only effect is the thumb field, and
     * onPostExecute adds nothing.
     */
    class DownPic extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // The target size of 100 by 100 keeps the decoded thumbnail small; params[0] is
            // share_image_url.
            ImageSize imageSize = new ImageSize(100, 100);
            // Blocks this background thread until the load ends; a failed load leaves thumb null,
            // so shareWay falls back to the launcher icon.
            thumb = ImageLoader.getInstance().loadImageSync(params[0], imageSize);
            return thumb;
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            super.onPostExecute(aBitmap);
        }
    }
}

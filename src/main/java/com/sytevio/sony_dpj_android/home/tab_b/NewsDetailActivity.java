/*
 * Shows one news item in an embedded web view from a locally cached HTML file that it refreshes
 * from the server on each visit, plus share, favourite and related-product controls. onCreate
 * wires dialogs, views, toolbar and web view before initData, which posts the news id and the last
 * stored update time, then writes the returned HTML to the cache file and records the new time in
 * a small database table. The response also fills the share fields, starts a background thumbnail
 * download and sets the favourite state and product list. Share buttons read the share fields, and
 * the favourite button toggles on is_favorites.
 */
package com.sytevio.sony_dpj_android.home.tab_b;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.ShareDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.tab_d.ProductEntity;
import com.sytevio.sony_dpj_android.http_utils.CollectUtil;
import com.sytevio.sony_dpj_android.old.CommonBottomMenu;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.sytevio.sony_dpj_android.old.UrlHandler;
import com.sytevio.sony_dpj_android.old.VolleyHandler;
import com.sytevio.sony_dpj_android.qqapi.ShareUitl;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.FileUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新动态详情页
 */
public class NewsDetailActivity extends BaseActivity2 implements WXCallBackListener {

    private Toolbar         toolbar;
    private TextView        title;
    private WebView         mWebView;
    /**
     * imgTop scrolls the page back to the top when tapped; ivCollect and ivShare open the
     * favourite and share actions through ViewClickListener.
     */
    private ImageView       imgTop, ivCollect, ivShare;
    private CommonBottomMenu mCommonBottomMenu;

    /**
     * Start empty and are filled only from a successful detail response, so sharing before that
     * sends empty title, text and link.
     */
    private String share_url = "", share_image_url = "", share_text = "", share_title = "";

    private VolleyHandler   mVolleyHandler;
    private LoadingDialog   dialog;
    /**
     * Favourite state from the server, defaulting to 0 when absent; the click handler adds on 0,
     * deletes on 1 and does nothing for any other value.
     */
    private int             is_favorites;
    private String          newsID;

    private MyProgressDialog    myProgressDialog;
    private WarnDialog          warnDialog;
    private MyAlertDialog       alertDialog;
    private ShareDialog         shareDialog;

    private IWXAPI api;
    /**
     * thumb is written by the DownPic background task and read by shareWay; mBitmap holds the
     * mutable copy sent as the share thumbnail.
     */
    private Bitmap mBitmap, thumb;

    private List<ProductEntity> list;
    /**
     * cacheFileName is the news file prefix, the id and the html suffix; updateTime is the stored
     * server time for that file, or "0" when no cached file exists.
     */
    private String newsHtml, cacheFileName = "", updateTime = "";
    private MyDataBase db;

    public static NewsDetailActivity instance;
    private AudioManager mAudioManager;
    private String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        // Order matters: initUI creates the loading dialog and finds mWebView, which initWebView
        // configures and initData shows and loads into.
        initDialog();
        initUI();
        initToolBar();
        initWebView();


        initData();
        instance = NewsDetailActivity.this;
        MyApplication.exitList.add(this);
    }

    private void initDialog() {
        warnDialog = DialogUtil.createWarnDialog(this);
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        alertDialog = DialogUtil.createAlertDialog(this);

        shareDialog = new ShareDialog(this);
        DialogLayoutUtil.makeDialogBottom(shareDialog);
        initShareClickedListener();

    }

    private void initShareClickedListener() {
        shareDialog.setOnShareBtnClickListener(new ShareDialog.OnShareBtnClickListener() {
            @Override
            public void wxFriends() {
                // Sharing needs the chat app installed and supporting the API; otherwise only the
                // warning dialog appears.
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                    shareWay(0);
                } else {
                    warnDialog.show(StringConfig.noWeixin);
                }
            }

            @Override
            public void wxCircle() {
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                    shareWay(1);
                } else {
                    warnDialog.show(StringConfig.noWeixin);
                }
            }

            @Override
            public void qq() {
                // QQ and QZone sharing pass the same four share fields straight to ShareUitl, with
                // this activity given as both its first and second argument.
                new ShareUitl(NewsDetailActivity.this, NewsDetailActivity.this).shareToQQ(share_title, share_url, share_text, share_image_url);
            }

            @Override
            public void qzone() {
                new ShareUitl(NewsDetailActivity.this, NewsDetailActivity.this).shareToQZone(share_title, share_url, share_text, share_image_url);
            }

            @Override
            public void sina() {

            }
        });
    }

    /**
     * The caller passes 0 for sharing to friends and 1 for sharing to the circle; it becomes the
     * request scene unchanged.
     */
    private void shareWay(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share_title;
        msg.description = share_text;
        // Falls back to the launcher icon when the thumbnail download has not finished or returned
        // nothing; the loaded thumb is reused on later shares.
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        // The copy is handed to bmpToByteArray, leaving thumb itself untouched for the next share.
        mBitmap = thumb.copy(Bitmap.Config.ARGB_8888, true);
        msg.thumbData = Util.bmpToByteArray(mBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Gives each request a distinct transaction tag by appending the current milliseconds, for
     * example "webpage" with 123 ms becomes "webpage123"; a null type yields the bare number.
     */
    private String buildTransaction(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.news_detail_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.images_return);
    }


    /**
     * Sends the detail request and handles both outcomes; the cached HTML file, not the response
     * body, is what the web view always loads.
     */
    private void initData() {
        // The loading dialog stays up until a response arrives, or, on error, only if a cached
        // file exists to show.
        dialog.show();
        db = ((MyApplication) getApplicationContext()).db;
        // Table of cache file name to last server update time, used to ask the server for changes
        // since that time.
        db.createTable("Table_news_detail", "file_name", "update_time");
        list = new ArrayList<>();

        newsID = getIntent().getStringExtra("newsID");
        cacheFileName = StringConfig.newsFile + newsID + StringConfig.html;

        UrlHandler url = new UrlHandler("getnewsdetail");
        url.setParameter("ticket", SPUtil.getString(StringConfig.ticket));
        url.setParameter("news_id", newsID);
        // With a cached file the stored time is sent; without one, "0" is sent and later selects
        // an insert instead of an update.
        if (FileUtil.isFileExist(StringConfig.extraFiles + cacheFileName)) {
            updateTime = db.getData("Table_news_detail", "file_name", "update_time", cacheFileName);
            LogUtil.d("===新闻详情===", "==========>数据库中的时间: " + updateTime);
        } else { //首次进入，本地文件不存在，updateTime = 0
            updateTime = "0";
        }
        url.setParameter("updateTime", updateTime);

        mVolleyHandler = new VolleyHandler(this);
        mVolleyHandler.setHttpMethod(Request.Method.POST);
        mVolleyHandler.doStringRequest(url);
        mVolleyHandler.setOnHttpResponseListener(new VolleyHandler.OnHttpResponseListener() {
            @Override
            public void onResponse(String httpTaskResult) {
                Log.v("getnewsdetail", httpTaskResult);
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(httpTaskResult);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    // Any code other than "200" shows the server message as a toast and leaves the
                    // page unloaded. A missing required field throws JSONException, which is only
                    // printed; the dialog has already been dismissed.
                    if (code.equals("200")) {
                        newsHtml = jsonObject.getString("news_html");

                        share_url = jsonObject.getString("share_url");
                        share_image_url = jsonObject.getString("share_image_url");
                        share_text = jsonObject.getString("share_text");
                        share_title = jsonObject.getString("share_title");

                        // Loads the share image off the main thread into thumb, so shareWay can
                        // use it once finished.
                        new DownPic().execute(share_image_url);



                        // A missing is_update counts as "1", so the file is rewritten whenever the
                        // server does not say it is unchanged.
                        String is_update = jsonObject.optString("is_update", "1");
                        String lastUpdate = jsonObject.optString("updateTime", "0");

                        LogUtil.d("===新闻===", "====>newsid: " + newsID + ", 更新: " + jsonObject.has("is_update") + ", is_update: " + is_update);

                        // Example: first visit, no file, updateTime "0"; the server replies
                        // is_update "1" and updateTime "T", so the HTML is written and a new row
                        // maps the file name to "T". On a later visit with is_update "0" nothing
                        // is written and the existing file is loaded.
                        if (!"0".equals(is_update)) { //true 更新文件,updateTime
                            LogUtil.d("===新闻===", "====>重新存储");

                            FileUtil.writeFileSdcardFile(StringConfig.newsFile + newsID + StringConfig.html, newsHtml);

                            //保存这次修改的时间
                            if ("0".equals(updateTime)) {
                                db.saveJson("Table_news_detail", "file_name", "update_time", cacheFileName, lastUpdate);
                            } else {
                                db.updateData("Table_news_detail", cacheFileName, lastUpdate);
                            }
                        }
                        // mWebView is nulled in onDestroy, so a response arriving after the
                        // activity is gone skips loading and the favourite and product setup.
                        if (mWebView != null) {
                            mWebView.loadUrl(StringConfig.filesCachePath + StringConfig.newsFile + newsID  + StringConfig.html);

                            is_favorites = jsonObject.optInt("is_favorites", 0);
                            CollectUtil.initCollectState(is_favorites + "", ivCollect);

                            JSONArray jsonArray = jsonObject.optJSONArray("product_list");
                            // The product list is cleared and the bottom menu refreshed only when
                            // the response has at least one product; an empty or missing array
                            // leaves both as they were.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                list.clear();
                                for (int i=0; i<jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.optJSONObject(i);
                                    ProductEntity entity = new ProductEntity();
                                    entity.setProduct_id(jo.optString("product_id"));
                                    entity.setProduct_name(jo.optString("product_name"));
                                    entity.setSummary(jo.optString("product_introduce"));
                                    entity.setIs_unshelve(jo.optString("is_unshelve"));
                                    entity.setImage_url(jo.optString("product_image_url"));
                                    list.add(entity);
                                }
                                mCommonBottomMenu.setProductData(NewsDetailActivity.this, list);
                            }
                        }
                    } else {
                        Toast.makeText(NewsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the cached copy, if present, is shown and the dialog
                // cancelled; with no cached copy nothing is loaded and the loading dialog stays
                // open.
                String error = volleyError.toString();
                Log.v("getnewsdetail", error);
                if (FileUtil.isFileExist(StringConfig.extraFiles + StringConfig.newsFile + newsID+ StringConfig.html)) {
                    dialog.cancel();
                    mWebView.loadUrl(StringConfig.filesCachePath + StringConfig.newsFile + newsID  + StringConfig.html);
                }
            }
        });
    }

    private void collected() {
        ivCollect.setImageResource(R.drawable.images_collection2_on);
    }

    private void initUI() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        mWebView = (WebView) findViewById(R.id.news_detail_webview);
        dialog = new LoadingDialog(this);
        imgTop = (ImageView) findViewById(R.id.news_detail_image_top);
        mCommonBottomMenu = (CommonBottomMenu) findViewById(R.id.news_detail_bottom_menu);

        mCommonBottomMenu.setTitleInfo("相关产品");

        imgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs two scripts in order; the second smoothly scrolls the page to its top.
                mWebView.loadUrl("javascript:document.click()");
                mWebView.loadUrl("javascript:window.scrollTo({top:0,behavior:'smooth'})");
            }
        });

        ivCollect = (ImageView) findViewById(R.id.news_detail_collection);
        ivShare = (ImageView) findViewById(R.id.news_detail_share);

        ViewClickListener clickListener = new ViewClickListener();
        ivCollect.setOnClickListener(clickListener);
        ivShare.setOnClickListener(clickListener);

    }

    @Override
    public void wxCallBack(String result) {
        warnDialog.show(result);
    }

    /**
     * Shared handler for the favourite and share icons, dispatching on the clicked view's id.
     */
    class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.news_detail_collection:
                    if (is_favorites == 0) {
                        addCollection();
                    } else if (is_favorites == 1) {
                        deleteCollection();
                    }
                    break;
                case R.id.news_detail_share:
                    showShareDialog();
                    break;
            }
        }
    }

    /**
     * Removes the news item, type "1", from favourites through CollectUtil; is_favorites drops to
     * 0 only when the call reports success, so a failure keeps the next tap a delete.
     */
    private void deleteCollection() {
        CollectUtil.deleteCollect(alertDialog, newsID, "1", this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
            @Override
            public void collect(boolean isSucceed) {
                if (isSucceed) is_favorites = 0;
            }
        });
    }

    private void showShareDialog() {
        shareDialog.show();
    }

    /**
     * Adds the news item, type "1", to favourites; is_favorites becomes 1 only on success, so the
     * next tap removes it.
     */
    private void addCollection() {
        CollectUtil.addCollect(newsID, "1", this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
            @Override
            public void collect(boolean isSucceed) {
                if (isSucceed) is_favorites = 1;
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "WrongConstant"})
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // Scripts are needed both by the cached pages and by the scroll-to-top scripts sent from
        // imgTop.
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setMixedContentMode(0);
        }
        // The page is loaded from a local file path, which needs file access enabled.
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true); //开启dom存储
        settings.setAllowUniversalAccessFromFileURLs(false);// 不允许本地文件页面跨源访问

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setVerticalScrollbarOverlay(false);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.setWebChromeClient(new WebChromeClient());
                view.loadUrl(url);// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                return true;
            }
        });
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The web view's own onPause is looked up and called by name; any failure, including a
        // missing method, is caught and printed so it never breaks the lifecycle call.
        try {
            if (mWebView != null) {
                Method method = mWebView.getClass().getMethod("onPause");
                method.invoke(mWebView, (Object[]) null);
            }
            requestAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the web view by the same reflective call as in onPause, with failures caught and
        // printed.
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

    /**
     * Passed to both request and abandon calls, so the same object identifies this activity's
     * audio focus to the AudioManager.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling the request first keeps its listener from acting after teardown; nulling
        // mWebView after destroy makes the response handler's null check skip loading.
        super.onDestroy();
        mVolleyHandler.cancel();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void requestAudioFocus() {
        // The manager is fetched again if missing, and the request is made only once it is
        // non-null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 && mAudioManager != null) {
            mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        }
    }

    class DownPic extends AsyncTask<String, Void, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(String... params)
        {
            // The image is decoded to a 100 by 100 target size on the worker thread, and the
            // result is also stored in thumb for shareWay.
            ImageSize targetSize = new ImageSize(100, 100);
            thumb = ImageLoader.getInstance().loadImageSync(params[0],targetSize);
            return thumb;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);
        }
    }
}

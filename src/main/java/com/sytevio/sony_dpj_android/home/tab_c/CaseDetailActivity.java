/*
 * Shows one case as an HTML page: it asks the server for the case detail, keeps the returned HTML
 * as a local file, and loads that file into an X5 WebView. The timestamp of the cached file is
 * kept in a table of the app database and sent with each request, so the server can reply with
 * is_update "0" and the file is left as it is. The same response fills the share fields, the
 * collection state and the related-product menu at the bottom. The share dialog hands those fields
 * to the WX and QQ share helpers. The collection icon calls add or delete based on is_favorites,
 * and the WebView is paused and resumed along with the activity.
 */
package com.sytevio.sony_dpj_android.home.tab_c;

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
import com.sytevio.sony_dpj_android.BaseActivity;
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
 * 案例详情
 * 输入: 文件缓存时使用, 第一次进入页面显示进度条, 加载完成后隐藏, 之后进入使用缓存
 */

public class CaseDetailActivity extends BaseActivity implements WXCallBackListener {
    private Toolbar toolbar;
    private WebView mWebView;

    private VolleyHandler mVolleyHandler;
    private LoadingDialog dialog;
    /**
     * Timestamp sent to the server as "updateTime". It is "0" when no cached file exists, and that
     * value also tells the response handler to insert a new table row instead of updating one.
     */
    private String updateTime; //更新时间
    private String caseID;
    private List<ProductEntity> list;
    private CommonBottomMenu mCommonBottomMenu;

    private TextView title;
    private MyDataBase db;
    /**
     * Built in initData from caseID between StringConfig.caseFile and StringConfig.html, so caseID
     * "12" gives caseFile + "12" + html. The same key names the file on storage and the table row.
     */
    private String cacheFileName; //缓存文件名
    private String caseUrl = "";
    private ImageView imgTop;
    private ImageView ivCollect;
    /**
     * The four share fields start empty and are set only by a successful response, so sharing
     * before then sends empty strings.
     */
    private String share_url = "";
    private String share_image_url = "";
    private String share_text = "";
    private String share_title = "";
    private ShareDialog shareDialog;
    private WarnDialog warnDialog;
    private MyProgressDialog myProgressDialog;
    private MyAlertDialog alertDialog;
    private String caseHtml;
    /**
     * 0 means not collected and 1 means collected; the click handler acts only on these two
     * values. It is set from the response and changed by the collect callbacks.
     */
    private int is_favorites; //是否收藏

    //分享
    private IWXAPI api;
    /**
     * Share thumbnail: set by DownPic, or by shareWay with the launcher icon when it is still
     * null.
     */
    private Bitmap thumb;
    private Bitmap mBitmap;
    private String flag;
    private AudioManager mAudioManager;

    public static CaseDetailActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters: initUI creates mWebView and the LoadingDialog that initWebView
        // and initData use, and initDialog must run before the share listener and collect calls
        // need their dialogs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_detail);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");

        initDialog();
        initUI();
        initToolBar();
        initWebView();
        initData();
        // The static instance keeps pointing at the latest created activity until it is destroyed.
        instance = this;
        // Registered in the application-wide exit list and removed again in onDestroy.
        MyApplication.exitList.add(this);
    }

    /**
     * 初始化各个弹出框
     */
    private void initDialog() {
        //菊花等待
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        // These three dialogs are passed into CollectUtil for the add and delete flows.
        warnDialog = DialogUtil.createWarnDialog(this);
        alertDialog = DialogUtil.createAlertDialog(this);
        //分享
        shareDialog = new ShareDialog(this);
        DialogLayoutUtil.makeDialogBottom(shareDialog);
        initShareClickedListener();
    }

    /**
     * Maps each share-dialog button to a target: the two WX buttons differ only in the scene
     * passed to shareWay, and the two QQ buttons each build a new ShareUitl with the same four
     * share fields. The sina button does nothing.
     */
    private void initShareClickedListener() {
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
            public void qq() {
                ShareUitl share = new ShareUitl(CaseDetailActivity.this, CaseDetailActivity.this);
                share.shareToQQ(share_title, share_url, share_text, share_image_url);
            }

            @Override
            public void qzone() {
                ShareUitl share = new ShareUitl(CaseDetailActivity.this, CaseDetailActivity.this);
                share.shareToQZone(share_title, share_url, share_text, share_image_url);
            }

            @Override
            public void sina() {

            }
        });
    }

    /**
     * flag is the WX scene (session or timeline) and goes straight into req.scene. When WX is
     * missing or does not support the API, only a warning is shown.
     */
    private void shareWay(int flag) {
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = share_url;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = share_title;
            msg.description = share_text;
            // thumb is filled by DownPic once its download ends. If that download has not finished
            // or returned nothing, the launcher icon is used instead.
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }

            // The bitmap is copied as a mutable ARGB_8888 bitmap so thumb itself is left untouched
            // and stays available for the next share.
            mBitmap = thumb.copy(Bitmap.Config.ARGB_8888, true);
            msg.thumbData = Util.bmpToByteArray(mBitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = flag;

            api.sendReq(req);
        } else {
            warnDialog.show(StringConfig.noWeixin);
        }
    }

    private String buildTransaction(final String type) {
        // Makes a transaction id from the type plus the current time in milliseconds: "webpage" at
        // 1700 ms gives "webpage1700". A null type gives only the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.case_detail_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.images_return);
        title = (TextView) findViewById(R.id.case_detail_toolbar_title);
    }


    /**
     * Runs the whole load: it shows the loading dialog, makes sure the cache table exists, reads
     * caseID and caseUrl from the intent, picks the timestamp, and posts getcasedetail. The
     * response handler then writes the cache and loads the page.
     */
    private void initData() {
        dialog.show();
        db = ((MyApplication) getApplicationContext()).db;
        db.createTable("Table_case_detail", "file_name", "update_time");

        list = new ArrayList<>();

        // 1.获取上页传来的数据
        caseID = getIntent().getStringExtra("caseID");
        caseUrl = getIntent().getStringExtra(StringConfig.caseUrl);
        cacheFileName = StringConfig.caseFile + caseID + StringConfig.html; // 缓存文件名

        // 2.请求接口
        UrlHandler url = new UrlHandler("getcasedetail");
        url.setParameter("ticket", SPUtil.getString(StringConfig.ticket));
        url.setParameter("case_id", caseID);

        // 2.1 获得时间戳
        if (FileUtil.isFileExist(StringConfig.extraFiles + cacheFileName)) {
            updateTime = db.getData("Table_case_detail", "file_name", "update_time", cacheFileName);

            LogUtil.d("===案例详情===", "==========>数据库中的时间: " + updateTime);
        } else {
            updateTime = "0";
        }
        url.setParameter("updateTime", updateTime);

        // 3.请求
        mVolleyHandler = new VolleyHandler(CaseDetailActivity.this);
        mVolleyHandler.setHttpMethod(Request.Method.POST); //设置提交方式
        mVolleyHandler.doStringRequest(url);
        mVolleyHandler.setOnHttpResponseListener(new VolleyHandler.OnHttpResponseListener() {
            @Override
            public void onResponse(String httpTaskResult) {
                Log.v("getcasedetail", httpTaskResult);
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(httpTaskResult);
                    // getString throws JSONException when a key is missing. In that case the catch
                    // shows the generic service error, and any fields set earlier in this block
                    // keep their new values.
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");

                    if (code.equals("200")) {
                        // A missing is_favorites counts as 0, so the icon shows not collected.
                        is_favorites = jsonObject.optInt("is_favorites",0);
                        CollectUtil.initCollectState("" + is_favorites, ivCollect);
                        caseHtml = jsonObject.getString("case_html");//案例内容
                        share_url = jsonObject.getString("share_url");//分享Url
                        share_image_url = jsonObject.getString("share_image_url"); //分享图片url
                        share_text = jsonObject.getString("share_text");
                        share_title = jsonObject.getString("share_title");
                        LogUtil.d("===案例详情==", "===>" + caseUrl + ", " + share_image_url + ", " + share_text + ", " + share_title);
                        /**
                         * 加载图片
                         */
                        new DownPic().execute(share_image_url);

                        // A missing is_update defaults to "1", so the HTML is written whenever the
                        // server does not say "0". A missing updateTime stores "0", which later
                        // reads as no valid timestamp.
                        String is_update = jsonObject.optString("is_update", "1");
                        String lastUpdate = jsonObject.optString("updateTime", "0");
                        LogUtil.d("===案例===", "====>更新: " + jsonObject.has("is_update") + ", " + is_update + ", " + lastUpdate);
                        if (!("0".equals(is_update))) {
                            FileUtil.writeFileSdcardFile(StringConfig.caseFile + caseID + StringConfig.html, caseHtml);
                            // A row already exists only when the earlier check found the cached
                            // file, because updateTime is "0" exactly when it did not.
                            if ("0".equals(updateTime)) {
                                db.saveJson("Table_case_detail", "file_name", "update_time", cacheFileName, lastUpdate);
                            } else {
                                db.updateData("Table_case_detail", cacheFileName, lastUpdate);
                            }
                        }

                        // The page is always loaded from the local cache path, whether or not it
                        // was just rewritten. With is_update "0", it shows the file already on
                        // storage.
                        mWebView.loadUrl(StringConfig.filesCachePath + StringConfig.caseFile + caseID + StringConfig.html);
                        //相关连接数据
                        if(jsonObject.optJSONArray("relate_list") != null){
                            JSONArray jsonArray = jsonObject.optJSONArray("relate_list");
                            LogUtil.d("===案例详情===", "===========>length:" + jsonArray.length());
                            // The related list is replaced and handed to the bottom menu only when
                            // the array has entries. A missing or empty relate_list leaves the
                            // menu as it was.
                            if (jsonArray.length() > 0) {
                                list.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.optJSONObject(i);
                                    ProductEntity entity = new ProductEntity();
                                    entity.setProduct_id(jo.optString("product_id"));
                                    entity.setProduct_name(jo.optString("product_name"));
                                    entity.setSummary(jo.optString("product_introduce"));
                                    entity.setIs_unshelve(jo.optString("is_unshelve"));
                                    entity.setImage_url(jo.optString("product_image_url"));
                                    list.add(entity);
                                }

                                mCommonBottomMenu.setProductData(CaseDetailActivity.this, list);
                            }
                        }
                    } else {
                        // A code other than "200" shows the server's message and loads nothing.
                        Toast.makeText(CaseDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CaseDetailActivity.this, StringConfig.serviceError, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String error = volleyError.toString();
                Log.v("getcasedetail", error);
                // On a network failure, the cached copy is shown when it exists, and the loading
                // dialog is cancelled only in that case.
                if (FileUtil.isFileExist(StringConfig.extraFiles + StringConfig.caseFile + caseID + StringConfig.html)) {
                    dialog.cancel();
                    mWebView.loadUrl(StringConfig.filesCachePath + StringConfig.caseFile + caseID + StringConfig.html);
                }
            }
        });
    }


    private void initUI() {
        mWebView = (WebView) findViewById(R.id.case_detail_webview);
        dialog = new LoadingDialog(this);
        imgTop = (ImageView) findViewById(R.id.case_detail_image_top);
        mCommonBottomMenu = (CommonBottomMenu) findViewById(R.id.case_detail_bottom_menu);
        assert mCommonBottomMenu != null;
        // Sets the bottom menu's heading text; the related products are added to the menu later
        // from the response.
        mCommonBottomMenu.setTitleInfo("相关连接");

        imgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs a script in the current page that scrolls smoothly back to the top.
                mWebView.loadUrl("javascript:window.scrollTo({top:0,behavior:'smooth'})");
            }
        });

        //设置监听
        ViewClickListener clickListener = new ViewClickListener();
        ivCollect = (ImageView) findViewById(R.id.case_detail_collection);
        ivCollect.setOnClickListener(clickListener);
        findViewById(R.id.case_detail_share).setOnClickListener(clickListener);
    }

    @Override
    public void wxCallBack(String result) {
        // Called back by the share flow with a result text, which is shown in the warning dialog.
        warnDialog.show(result);
    }

    /**
     * Handles both the collect and the share icons through their view ids.
     */
    class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.case_detail_collection:
                    if (is_favorites == 0) {
                        addCollection();
                    } else if (is_favorites == 1) {
                        // The "2" passed here and in addCollection is the same type value for both
                        // calls. is_favorites changes only when the callback reports success, so a
                        // failed request leaves the icon state to CollectUtil.
                        CollectUtil.deleteCollect(alertDialog, caseID, "2", CaseDetailActivity.this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
                            @Override
                            public void collect(boolean result) {
                                if (result) {
                                    is_favorites = 0;
                                }
                            }
                        });
                    }
                    break;
                case R.id.case_detail_share:
                    showShareDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private void showShareDialog() {
        shareDialog.show();
    }

    /**
     * Adds this case to the collection and sets is_favorites to 1 on success, so the next click
     * deletes it instead.
     */
    private void addCollection() {
        CollectUtil.addCollect(caseID, "2", this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
            @Override
            public void collect(boolean result) {
                if (result) {
                    is_favorites = 1;
                }
            }
        });
    }

    class DownPic extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // The image is requested at a 100 by 100 target size, which keeps the share thumbnail
            // small.
            ImageSize imageSize = new ImageSize(100, 100);
            // The bitmap is stored in the field on the UI thread (onPostExecute), where shareWay
            // reads it.
            return ImageLoader.getInstance().loadImageSync(params[0], imageSize);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A failed load gives null here, and shareWay then uses the launcher icon.
            thumb = bitmap;
        }
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //开启混合模式加载
            settings.setMixedContentMode(0);
        }

        mWebView.setWebChromeClient(new WebChromeClient());
        // Every link is loaded inside this same WebView and true is returned, so navigation never
        // leaves the activity. The chrome client is also set again on each navigation.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                mWebView.setWebChromeClient(new WebChromeClient());
                webView.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                // onPause is looked up by name and called through reflection. Any failure is
                // caught and printed, so the activity lifecycle still continues.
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
        try {
            if(mWebView != null) {
                Method method= mWebView.getClass().getMethod("onResume");
                method.invoke(mWebView,(Object[])null);
            }
            abandonAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request in flight so its listener does not run against a destroyed WebView.
        mVolleyHandler.cancel();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        MyApplication.exitList.remove(this);
        // Cleared only if the static instance still points here, so a newer activity created later
        // keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Kept in a field because abandonAudioFocus has to pass the same listener object that
     * requestAudioFocus registered. Focus changes are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };
    private void requestAudioFocus(){
        // The audio focus calls exist only above ECLAIR_MR1, so older devices skip them. The
        // manager is fetched again here if the one from onCreate is missing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
            if(mAudioManager == null){
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            if(mAudioManager != null){
                // Asks for lasting focus on the music stream.
                mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    private void abandonAudioFocus(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
            if (mAudioManager != null) {
                // Gives up focus only when a manager is available; no new one is fetched here.
                mAudioManager.abandonAudioFocus(afChangeListener);
            }
        }
    }
}

/*
 * Shows one product's detail page, fetched by id and cached as a local HTML file, and lets the
 * user collect and share it. onCreate builds the dialogs, the toolbar buttons and the WebView
 * before initData runs, because the response handler loads the WebView and sets the collect icon.
 * initData sends the stored update time of any cached file. Depending on is_update, the reply
 * either rewrites the file and its time row or leaves them, and the page is then loaded from that
 * file. On a network error the cached file is shown if it exists, and the share fields and
 * thumbnail taken from the reply are read later by the share dialog.
 */
package com.sytevio.sony_dpj_android.home.tab_d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.config.TableConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.ShareDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.CollectUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情: getproductdetail 返回的页面缓存为 product_<id>.html 后在 WebView 中显示; 收藏 (分类3), 分享
 */
public class ProductDetailActivity extends BaseActivity2 implements WXCallBackListener {

    private WebView mWebView;
    private ImageView ivCollect;

    private String productId;
    private String cacheFileName;
    private String updateTime;
    /**
     * 0 means not collected and 1 means collected; the value comes from the reply and is flipped
     * by the collect button only after a successful call.
     */
    private int is_favorites;
    /**
     * These start empty, so sharing before the reply arrives passes empty strings rather than
     * null.
     */
    private String share_url = "", share_image_url = "", share_text = "", share_title = "";

    private VolleyHandler mVolleyHandler;
    private MyDataBase db;
    private LoadingDialog dialog;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    private MyAlertDialog alertDialog;
    private ShareDialog shareDialog;

    private IWXAPI api;
    /**
     * Holds the share thumbnail from DownPic and stays null until that download succeeds or
     * shareWay fills in the fallback.
     */
    private Bitmap thumb;

    /**
     * Static handle to the live detail screen; onDestroy clears it only if it still points at this
     * instance, so an older screen's teardown cannot clear a newer one.
     */
    public static ProductDetailActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        // The order matters: initData shows the loading dialog and its callbacks use the WebView
        // and the collect icon, so all of these must exist first.
        initDialog();
        initUI();
        initWebView();
        initData();
        instance = this;
        MyApplication.exitList.add(this);
    }

    private void initDialog() {
        dialog = new LoadingDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        alertDialog = DialogUtil.createAlertDialog(this);
        shareDialog = new ShareDialog(this);
        // Places the share dialog at the bottom of the screen.
        DialogLayoutUtil.makeDialogBottom(shareDialog);
        shareDialog.setOnShareBtnClickListener(new ShareDialog.OnShareBtnClickListener() {
            @Override
            public void wxFriends() {
                // The session scene sends to a single chat, while the timeline scene in wxCircle
                // posts to the friends feed; both go through shareWay with the same fields.
                shareWay(SendMessageToWX.Req.WXSceneSession);
            }

            @Override
            public void wxCircle() {
                shareWay(SendMessageToWX.Req.WXSceneTimeline);
            }

            @Override
            public void qq() {
                // This target gets the same title, link, text and image URL fields as the WeChat
                // shares.
                new ShareUitl(ProductDetailActivity.this, ProductDetailActivity.this).shareToQQ(share_title, share_url, share_text, share_image_url);
            }

            @Override
            public void qzone() {
                new ShareUitl(ProductDetailActivity.this, ProductDetailActivity.this).shareToQZone(share_title, share_url, share_text, share_image_url);
            }

            @Override
            public void sina() {

            }
        });
    }

    /**
     * 以网页形式分享到微信好友或朋友圈, 缩略图未下载好时用应用图标
     */
    private void shareWay(int scene) {
        // Both conditions must hold, the app installed and its API supported; otherwise a warning
        // is shown and nothing is sent.
        if (!(api.isWXAppInstalled() && api.isWXAppSupportAPI())) {
            warnDialog.show(StringConfig.noWeixin);
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share_title;
        msg.description = share_text;
        if (thumb == null) {
            // This is the fallback when DownPic has not finished or has failed; it is kept in
            // thumb so later shares reuse it.
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        // The helper receives a mutable ARGB_8888 copy and may recycle it because the second
        // argument is true, so thumb itself stays usable for another share.
        msg.thumbData = Util.bmpToByteArray(thumb.copy(Bitmap.Config.ARGB_8888, true), true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is made unique per request with the current millisecond.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    private void initUI() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        Toolbar toolbar = (Toolbar) findViewById(R.id.product_detail_toolbar);
        toolbar.setNavigationIcon(R.drawable.images_return);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.product_detail_webview);
        findViewById(R.id.product_detail_image_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs script inside the page, so it depends on JavaScript being enabled in
                // initWebView.
                mWebView.loadUrl("javascript:window.scrollTo({top:0,behavior:'smooth'})");
            }
        });
        ivCollect = (ImageView) findViewById(R.id.product_detail_collection);
        ivCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 0 or 1 makes the tap do nothing.
                if (is_favorites == 0) {
                    // "3" is the collect type passed for products, in both the add call and the
                    // delete call.
                    CollectUtil.addCollect(productId, "3", ProductDetailActivity.this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
                        @Override
                        public void collect(boolean isSucceed) {
                            // The state changes only on success, so after a failed request the
                            // next tap tries the same action again.
                            if (isSucceed) is_favorites = 1;
                        }
                    });
                } else if (is_favorites == 1) {
                    // The delete call also takes the confirmation alert dialog.
                    CollectUtil.deleteCollect(alertDialog, productId, "3", ProductDetailActivity.this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
                        @Override
                        public void collect(boolean isSucceed) {
                            if (isSucceed) is_favorites = 0;
                        }
                    });
                }
            }
        });
        findViewById(R.id.product_detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(0);
        // 页面从本地缓存文件加载
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 页面里的链接仍在本页打开
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 缓存文件存在时带上它的更新时间, 服务器据此决定是否返回新页面 (is_update)
     */
    private void initData() {
        // Shown before the request and dismissed in both response callbacks.
        dialog.show();
        db = ((MyApplication) getApplicationContext()).db;
        // Makes sure the table of cache times exists before getData, saveJson or updateData use it
        // below.
        db.createTable(TableConfig.tableProductDetail, TableConfig.tableProductDelColumn1, TableConfig.tableProductDelColumn2);

        productId = getIntent().getStringExtra("productId");
        // For example, id "42" gives productFile + "42" + html; the same name keys both the file
        // and its time row.
        cacheFileName = StringConfig.productFile + productId + StringConfig.html;

        UrlHandler url = new UrlHandler("getproductdetail");
        url.setParameter("ticket", SPUtil.getString(StringConfig.ticket));
        url.setParameter("product_id", productId);
        // With a cached file the server gets its stored time. "0" marks that there is no cache,
        // and the response handler uses it again to choose between inserting and updating the row.
        if (FileUtil.isFileExist(StringConfig.extraFiles + cacheFileName)) {
            updateTime = db.getData(TableConfig.tableProductDetail, TableConfig.tableProductDelColumn1, TableConfig.tableProductDelColumn2, cacheFileName);
            LogUtil.d("===产品详情===", "==========>数据库中的时间: " + updateTime);
        } else {
            updateTime = "0";
        }
        url.setParameter("updateTime", updateTime);

        mVolleyHandler = new VolleyHandler(this);
        mVolleyHandler.setHttpMethod(Request.Method.POST);
        mVolleyHandler.setOnHttpResponseListener(new VolleyHandler.OnHttpResponseListener() {
            @Override
            public void onResponse(String httpTaskResult) {
                Log.v("getproductdetail", httpTaskResult);
                dialog.dismiss();
                if (mWebView == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(httpTaskResult);
                    // A missing code counts as -1; on any value other than 200 the message is
                    // shown as a toast and neither the cache nor the page is touched.
                    if (200 != jsonObject.optInt("code", -1)) {
                        Toast.makeText(ProductDetailActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    share_url = jsonObject.optString("share_url");
                    share_image_url = jsonObject.optString("share_image_url");
                    share_text = jsonObject.optString("share_text");
                    share_title = jsonObject.optString("share_title");
                    // The share thumbnail is fetched in the background; if it yields null,
                    // shareWay later uses the app icon instead.
                    new DownPic().execute(share_image_url);

                    // is_update 不为 "0" 时重写缓存文件并记下新的更新时间
                    String is_update = jsonObject.optString("is_update", "1");
                    // A missing is_update counts as "1", so the file is rewritten; a missing
                    // updateTime is stored as "0".
                    String lastUpdate = jsonObject.optString("updateTime", "0");
                    if (!"0".equals(is_update)) {
                        FileUtil.writeFileSdcardFile(cacheFileName, jsonObject.optString("product_html"));
                        // updateTime "0" means no cached file existed when the request was built,
                        // so a new row is inserted; otherwise the existing row is updated.
                        if ("0".equals(updateTime)) {
                            db.saveJson(TableConfig.tableProductDetail, TableConfig.tableProductDelColumn1, TableConfig.tableProductDelColumn2, cacheFileName, lastUpdate);
                        } else {
                            db.updateData(TableConfig.tableProductDetail, cacheFileName, lastUpdate);
                        }
                    }
                    // The page is always shown from the file, so with is_update "0" the copy
                    // written earlier is displayed.
                    mWebView.loadUrl(StringConfig.filesCachePath + cacheFileName);

                    // A missing field reads as not collected.
                    is_favorites = jsonObject.optInt("is_favorites", 0);
                    // The icon is set from the string form "0" or "1".
                    CollectUtil.initCollectState(is_favorites + "", ivCollect);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.v("getproductdetail", volleyError.toString());
                dialog.dismiss();
                // 断网时显示已缓存的页面
                if (mWebView != null && FileUtil.isFileExist(StringConfig.extraFiles + cacheFileName)) {
                    mWebView.loadUrl(StringConfig.filesCachePath + cacheFileName);
                } else {
                    // Without a cached file there is nothing to show, only the network-error
                    // warning.
                    warnDialog.show(StringConfig.netError);
                }
            }
        });
        mVolleyHandler.doStringRequest(url);
    }

    @Override
    public void wxCallBack(String result) {
        // Shows the result reported by the share callback in the warning dialog.
        warnDialog.show(result);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Forwards the activity's pause and resume to the WebView so that it pauses and
            // resumes with the screen.
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request; the response callbacks also check mWebView, which is nulled
        // below, before loading a page.
        mVolleyHandler.cancel();
        if (instance == this) {
            instance = null;
        }
        if (mWebView != null) {
            mWebView.destroy();
            // After this point the null checks in the callbacks and in onPause and onResume skip
            // the destroyed view.
            mWebView = null;
        }
    }

    /**
     * 后台下载 100x100 的分享缩略图
     */
    class DownPic extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // The load blocks, which is why it runs on the background thread; the 100x100 target
            // size keeps the thumbnail small.
            return ImageLoader.getInstance().loadImageSync(params[0], new ImageSize(100, 100));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result keeps the previous thumb, or leaves it null so the app icon is used.
            if (bitmap != null) {
                thumb = bitmap;
            }
        }
    }
}

/*
 * Shows one case page in a WebView and, alongside it, fetches the case details that drive the
 * favourite toggle, the share dialog and the related products in the bottom menu. The page URL
 * from the intent is loaded at once. The getcasedetail reply then fills the share fields, starts a
 * thumbnail download and sets is_favorites, which the collect button reads to choose between
 * adding and deleting. If that request fails, a cached copy of the page is loaded when one exists.
 * Pausing the screen pauses the WebView and takes audio focus; resuming resumes it and releases
 * the focus.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sytevio.sony_dpj_android.BaseActivity;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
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

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：案例详情页面
 */
public class CaseHtmlActivity extends BaseActivity implements WXCallBackListener {


    private Toolbar toolbar;
    private TextView title;

    private MyAlertDialog alertDialog;
    private WarnDialog warnDialog;
    private MyProgressDialog myProgressDialog;

    /**
     * 0 means not collected and 1 means collected; the click handler acts only on these two
     * values, and the value changes only after CollectUtil reports success.
     */
    private int is_favorites;//收藏标示
    private IWXAPI api;
    private String caseUrl = "";
    private AudioManager mAudioManager;
    private ShareDialog shareDialog;
    private String share_url = "";
    private String share_image_url = "";
    private String share_text = "";
    private String share_title = "";
    /**
     * Thumbnail for WeChat shares, set by DownPic when the image finishes loading; while it is
     * null, shareWay fills it with the launcher icon.
     */
    private Bitmap thumb;
    /**
     * Latest mutable copy of thumb handed to the encoder, replaced on every WeChat share.
     */
    private Bitmap mBitmap;
    private ProgressBar progressBar;
    private ScrollView mScrollView;
    private ImageView imgTop;//返回顶部
    private CommonBottomMenu mCommonBottomMenu;
    /**
     * Related products parsed from relate_list; created empty in initData and cleared only when a
     * non-empty array arrives.
     */
    private List<ProductEntity> list;
    private LoadingDialog dialog;
    private String caseHtml;
    private String caseID;
    private ImageView ivCollect;
    private WebView mWebView;
    private VolleyHandler mVolleyHandler;
    /**
     * Focus changes are ignored; the listener only serves as the key that the request and abandon
     * calls pair up on.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };
    /**
     * Points at the latest created page; onDestroy clears it only while it still refers to the
     * instance being destroyed, so a newer page keeps it.
     */
    public static CaseHtmlActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_html);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Order matters: initUI creates the LoadingDialog, WebView and collect icon that initData
        // uses, and initWebView sets the web clients before initData starts the first load.
        initDialog();
        initUI();
        initToolBar();
        initWebView();
        initData();
        instance = this;
        // Registered in the app-wide exit list; onDestroy removes it again.
        MyApplication.exitList.add(this);
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        alertDialog = DialogUtil.createAlertDialog(this);
        shareDialog = new ShareDialog(this);
        DialogLayoutUtil.makeDialogBottom(shareDialog);
        initShareClickedListener();
    }

    private void initShareClickedListener() {
        // Both WeChat targets go through shareWay with a scene flag, the two QQ targets hand the
        // share fields to a fresh ShareUitl each time, and the sina button does nothing.
        shareDialog.setOnShareBtnClickListener(new ShareDialog.OnShareBtnClickListener() {
            @Override
            public void wxCircle() {
                shareWay(1);
            }

            @Override
            public void wxFriends() {
                shareWay(0);
            }

            @Override
            public void qzone() {
                ShareUitl shareUitl = new ShareUitl(CaseHtmlActivity.this, CaseHtmlActivity.this);
                shareUitl.shareToQZone(share_title, share_url, share_text, share_image_url);
            }

            @Override
            public void qq() {
                ShareUitl shareUitl = new ShareUitl(CaseHtmlActivity.this, CaseHtmlActivity.this);
                shareUitl.shareToQQ(share_title, share_url, share_text, share_image_url);
            }

            @Override
            public void sina() {

            }
        });
    }

    private void shareWay(int flag) {//flag为0，分享到微信好友,flag为1，分享到微信朋友圈
        // Without an installed client that supports the API, a warning is shown and nothing is
        // sent. The share fields stay empty strings until getcasedetail succeeds, so an early
        // share sends empty text and URL.
        if (api.isWXAppInstalled() == true && api.isWXAppSupportAPI() == true) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = share_url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = share_title;
            msg.description = share_text;
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
            // The encoder gets a mutable ARGB_8888 copy rather than thumb itself.
            mBitmap = thumb.copy(Bitmap.Config.ARGB_8888, true);
            msg.thumbData = Util.bmpToByteArray(mBitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // The flag is used unchanged as the scene value.
            req.scene = flag;
            api.sendReq(req);
        } else {
            warnDialog.show(StringConfig.noWeixin);
        }
    }

    /**
     * Makes a per-request id from the type plus the current epoch milliseconds, so "webpage" at
     * 12345 ms gives "webpage12345"; a null type gives the digits alone.
     */
    private String buildTransaction(final String type) {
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
     * Reads caseID and the page URL from the intent, loads the URL straight away, then POSTs
     * getcasedetail with the stored ticket and case_id. loadUrl returns before the page has
     * loaded, so the loading dialog closes almost at once and progressBar shows the real progress.
     */
    private void initData() {
        dialog.show();
        list = new ArrayList<>();
        caseID = getIntent().getStringExtra("caseID");
        caseUrl = getIntent().getStringExtra(StringConfig.caseUrl);
        mWebView.loadUrl(caseUrl);
        dialog.dismiss();
        UrlHandler url = new UrlHandler("getcasedetail");
        url.setParameter("ticket", SPUtil.getString(StringConfig.ticket));
        url.setParameter("case_id", caseID);
        mVolleyHandler = new VolleyHandler(this);
        mVolleyHandler.setHttpMethod(Request.Method.POST);
        mVolleyHandler.doStringRequest(url);
        // Replies arrive through this listener; success needs the code "200" as a string.
        mVolleyHandler.setOnHttpResponseListener(new VolleyHandler.OnHttpResponseListener() {
            @Override
            public void onResponse(String httpTaskResult) {
                Log.v("getcasedetail", httpTaskResult);
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(httpTaskResult);
                    // getString throws when code or message is missing, which lands in the catch
                    // and shows the generic service error toast.
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("200")) {
                        // A missing is_favorites counts as 0. It and the collect icon are updated
                        // before the share fields are read, so a missing share field later in the
                        // reply still leaves them set.
                        is_favorites = jsonObject.optInt("is_favorites", 0);
                        CollectUtil.initCollectState("" + is_favorites, ivCollect);
                        caseHtml = jsonObject.getString("case_html");
                        share_url = jsonObject.getString("share_url");
                        share_image_url = jsonObject.getString("share_image_url");
                        share_text = jsonObject.getString("share_text");
                        share_title = jsonObject.getString("share_title");
                        LogUtil.d("===新闻详情==", "===>" + caseUrl + ", " + share_image_url + ", " + share_text + ", " + share_title);
                        // The thumbnail download runs in the background; until it finishes, a
                        // WeChat share falls back to the launcher icon.
                        new DownPic().execute(share_image_url);
                        // An absent or empty relate_list leaves the earlier list and bottom menu
                        // as they were; a non-empty one replaces both.
                        if (jsonObject.optJSONArray("relate_list") != null) {
                            JSONArray jsonArray = jsonObject.optJSONArray("relate_list");
                            if (jsonArray.length() > 0) {
                                list.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.optJSONObject(i);
                                    ProductEntity entity = new ProductEntity();
                                    entity.setProduct_id(jo.optString("product_id"));
                                    entity.setProduct_name(jo.optString("product_name"));
                                    // product_introduce is stored as the summary.
                                    entity.setSummary(jo.optString("product_introduce"));
                                    entity.setIs_unshelve(jo.optString("is_unshelve"));
                                    entity.setImage_url(jo.optString("product_image_url"));
                                    list.add(entity);
                                }
                                mCommonBottomMenu.setProductData(CaseHtmlActivity.this, list);
                            }
                        }
                    } else {
                        Toast.makeText(CaseHtmlActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CaseHtmlActivity.this, StringConfig.serviceError, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String error = volleyError.toString();
                Log.v("getcasedetail", error);
                if (FileUtil.isFileExist(StringConfig.extraFiles + StringConfig.caseFile + caseID + StringConfig.html)) {
                    dialog.cancel();
                    mWebView.loadUrl(StringConfig.filesCachePath + StringConfig.caseFile + caseID + StringConfig.html);
                }
            }
        });
    }

    private void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.caseHtmlProgressBar);
        mScrollView = (ScrollView) findViewById(R.id.case_detail_scrollview);
        OverScrollDecoratorHelper.setUpOverScroll(mScrollView);
        mWebView = (WebView) findViewById(R.id.case_detail_webview);
        dialog = new LoadingDialog(this);
        imgTop = (ImageView) findViewById(R.id.case_detail_image_top);
        mCommonBottomMenu = (CommonBottomMenu) findViewById(R.id.case_detail_bottom_menu);
        mCommonBottomMenu.setTitleInfo("相关连接");
        imgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to top resets the WebView's own scroll, not the scroll of mScrollView.
                mWebView.setScrollY(0);
            }
        });
        ViewClickListener clickListener = new ViewClickListener();
        ivCollect = (ImageView) findViewById(R.id.case_detail_collection);
        ivCollect.setOnClickListener(clickListener);
        findViewById(R.id.case_detail_share).setOnClickListener(clickListener);
    }

    @Override
    public void wxCallBack(String result) {
        // Any result the WeChat callback reports is shown in the warning dialog.
        warnDialog.show(result);
    }


    /**
     * One listener serves both the collect and share buttons, chosen by view id.
     */
    class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.case_detail_collection:
                    // Each branch updates is_favorites only from its success callback, so a failed
                    // call leaves the toggle where it was.
                    if (is_favorites == 0) {
                        addCollection();
                    } else if (is_favorites == 1) {
                        CollectUtil.deleteCollect(alertDialog, caseID, "2", CaseHtmlActivity.this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
                            @Override
                            public void collect(boolean isSucceed) {
                                if (isSucceed) {
                                    is_favorites = 0;
                                }
                            }
                        });
                    }
                    break;
                case R.id.case_detail_share:
                    showShareDialog();
                    break;
            }

        }
    }

    private void showShareDialog() {
        shareDialog.show();
    }

    /**
     * Downloads the share image through the shared ImageLoader, sized toward 100x100. A failed
     * load yields null, which shareWay treats as having no thumbnail.
     */
    class DownPic extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            ImageSize imageSize = new ImageSize(100, 100);
            return ImageLoader.getInstance().loadImageSync(params[0], imageSize);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Set on the main thread, where shareWay reads it.
            thumb = bitmap;
        }
    }

    /**
     * Passes the same "2" type as deletion does; is_favorites becomes 1 only on success.
     */
    private void addCollection() {
        CollectUtil.addCollect(caseID, "2", this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
            @Override
            public void collect(boolean isSucceed) {
                if (isSucceed) {
                    is_favorites = 1;
                }
            }
        });
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.setWebChromeClient(new WebClient());
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView's onPause is called by reflection. Any failure is caught and printed, and
        // because the audio call shares this try, audio focus is then not requested.
        try {
            if (mWebView != null) {
                mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
            }
            // Focus is taken while paused and released on resume, using the no-op listener.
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
        // The detail request is cancelled before the WebView is destroyed and nulled; onPause and
        // onResume skip a null WebView.
        mVolleyHandler.cancel();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        MyApplication.exitList.remove(this);
        if (instance == this) {
            instance = null;
        }
    }

    private void requestAudioFocus() {
        // Audio focus calls exist from API 8, hence the check for a version above ECLAIR_MR1 (API
        // 7); the service is fetched again if it is missing.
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
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 && mAudioManager != null) {
            mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        }
    }

    class WebClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.d("===案例详情===", "==============>progress:" + newProgress);
            // Progress reaches the bar in steps from 0 to 100. At 100 the bar is hidden and
            // nothing here shows it again, so later pages load without it.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}

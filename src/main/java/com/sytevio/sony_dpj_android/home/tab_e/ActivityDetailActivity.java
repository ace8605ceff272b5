/*
 * Shows one activity's detail screen. onCreate reads the activity id and builds the dialogs and
 * views. initData then asks the server for the page, sending the time of the local copy. parseJson
 * rewrites the cached HTML and its stored time when the reply asks for it, loads the file into the
 * WebView, sets the collect icon and builds the city buttons. On a network error or a non-200
 * code, loadCache shows the old file instead. The WebView follows the activity's pause, resume and
 * destroy, and is nulled at the end so late replies are dropped.
 */
package com.sytevio.sony_dpj_android.home.tab_e;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.config.TableConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.CollectUtil;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.FileUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情: 服务器的活动页面 (缓存为 activity_letter_<id>.html, 时间存于 Table_activity_letter),
 * 收藏 (category "4"), 以及活动的城市列表, 点击城市进入该城市的分站列表.
 */
public class ActivityDetailActivity extends BaseActivity2 {

    /**
     * Set to null in onDestroy; loadCache and parseJson test for null, so a reply that arrives
     * after closing does nothing.
     */
    private WebView mWebView;
    /**
     * Its look is set by CollectUtil; a click chooses add or delete from is_favorites.
     */
    private ImageView ivCollect;
    private LinearLayout llCity;
    /**
     * Holds the city buttons; llCity wraps it and is hidden when there are no cities.
     */
    private LinearLayout llCityList;

    private LoadingDialog loadingDialog;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    private MyAlertDialog alertDialog;

    /**
     * Application-wide database, fetched in initData; it maps each cache file name to the server
     * time of that copy.
     */
    private MyDataBase db;
    /**
     * Stays empty when the intent has no activityId extra; the request is still sent with the
     * empty id.
     */
    private String activity_id = "";
    /**
     * Passed on to SiteListActivity as a String ("1" = 进行中), which reads it with getString.
     */
    private String activity_status = "";
    /**
     * Built in initData from the activity id; used both as the file name and as the row key in the
     * letter table.
     */
    private String cacheFileName = "";
    /**
     * Server time of the cached copy, "0" when there is none. parseJson uses "0" to choose insert
     * over update, then stores the new time here.
     */
    private String updateTime = "0";
    /**
     * 0 or 1 from the server; any other value makes the collect click do nothing.
     */
    private int is_favorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // A missing extra leaves activity_id as the empty string, so the file name and request
        // never contain null.
        String id = getIntent().getStringExtra(StringConfig.activityId);
        if (id != null) {
            activity_id = id;
        }
        // Order matters: initData shows loadingDialog and fills views, so both must exist before
        // it runs.
        initDialog();
        initView();
        initData();
    }

    private void initDialog() {
        loadingDialog = new LoadingDialog(this);
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        alertDialog = DialogUtil.createAlertDialog(this);
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.activityDetailIvBack), this);
        ivCollect = (ImageView) findViewById(R.id.activityDetailIvCollect);
        ivCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_favorites == 0) {
                    addCollection();
                } else if (is_favorites == 1) {
                    deleteCollection();
                }
            }
        });
        llCity = (LinearLayout) findViewById(R.id.activityDetailLlCity);
        llCityList = (LinearLayout) findViewById(R.id.activityDetailLlCityList);
        mWebView = (WebView) findViewById(R.id.activityDetailWebview);
        initWebView();
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // The cached page relies on script, so JavaScript is turned on.
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 0 = always allow mixed content (the cached local page loads http images)
            settings.setMixedContentMode(0);
        }
        // File access lets loadUrl open the cached page from the files path; universal access from
        // file URLs stays off.
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Every link opens in this same WebView instead of an outside browser; returning true
        // marks the load as handled here.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Sends the time stored with the cached page ("0" when there is no file), as the other detail
     * screens do.
     */
    private void initData() {
        loadingDialog.show();
        db = ((MyApplication) getApplicationContext()).db;
        // Creates the letter table with its file-name and time columns before any read or write
        // below.
        db.createTable(TableConfig.tableActivityLetter, TableConfig.tableLetterColumn1, TableConfig.tableLetterColumn2);
        cacheFileName = StringConfig.activityLetter + activity_id + StringConfig.html;
        // The stored time is used only while the file is still there. For example, a file with
        // stored time 1500 sends 1500, while a missing file sends "0" even if a row remains.
        if (FileUtil.isFileExist(StringConfig.extraFiles + cacheFileName)) {
            updateTime = db.getData(TableConfig.tableActivityLetter, TableConfig.tableLetterColumn1, TableConfig.tableLetterColumn2, cacheFileName);
            LogUtil.d("===活动详情===", "==========>数据库中的时间: " + updateTime);
        } else {
            updateTime = "0";
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("activity_id", activity_id);
        hashMap.put("updateTime", updateTime);
        // The loading dialog is passed in, but both callbacks below also dismiss it themselves.
        JwHttpUtil.post(this, loadingDialog, "getactivitydetail", true, hashMap, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                loadingDialog.dismiss();
                // When the network fails, an existing cached page is shown without a message; the
                // warning appears only when there is nothing to show.
                if (!loadCache()) {
                    warnDialog.show(StringConfig.netError);
                }
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===活动详情===", "=========>" + response);
                loadingDialog.dismiss();
                parseJson(response);
            }
        });
    }

    /**
     * Shows the cached page if there is one.
     */
    private boolean loadCache() {
        if (mWebView != null && FileUtil.isFileExist(StringConfig.extraFiles + cacheFileName)) {
            mWebView.loadUrl(StringConfig.filesCachePath + cacheFileName);
            return true;
        }
        return false;
    }

    private void parseJson(String response) {
        // The screen may have closed before the reply came.
        if (mWebView == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or unparsable code reads as -1 and goes to the else branch.
            if (200 == jsonObject.optInt("code", -1)) {
                String activity_html = jsonObject.optString("activity_html");
                // A missing is_update counts as "1": the file is rewritten and its time stored.
                String is_update = jsonObject.optString("is_update", "1");
                String lastUpdate = jsonObject.optString("updateTime", "0");
                // An is_update of "0" means the local file is current, so only the load below
                // runs. For example, if 1500 was sent and is_update is 0, the file is untouched
                // and updateTime stays 1500.
                if (!"0".equals(is_update)) {
                    FileUtil.writeFileSdcardFile(cacheFileName, activity_html);
                    // A "0" time means no row is expected, so a new one is saved; otherwise the
                    // row keyed by the file name gets the new time.
                    if ("0".equals(updateTime)) {
                        db.saveJson(TableConfig.tableActivityLetter, TableConfig.tableLetterColumn1, TableConfig.tableLetterColumn2, cacheFileName, lastUpdate);
                    } else {
                        db.updateData(TableConfig.tableActivityLetter, cacheFileName, lastUpdate);
                    }
                    updateTime = lastUpdate;
                }
                // The page is loaded from the file in both cases, whether it was just written or
                // kept from before.
                mWebView.loadUrl(StringConfig.filesCachePath + cacheFileName);

                // A missing is_favorites counts as 0, meaning not collected.
                is_favorites = jsonObject.optInt("is_favorites", 0);
                CollectUtil.initCollectState(is_favorites + "", ivCollect);
                // optString reads an int or a string the same way, e.g. 1 -> "1".
                activity_status = jsonObject.optString("activity_status", "");
                // A missing or non-array city_list gives null, which hides the city section.
                initCityList(jsonObject.optJSONArray("city_list"));
            } else {
                // When the server refuses, the cached page is still shown if present, and the
                // server message is shown either way.
                loadCache();
                warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
            }
        } catch (JSONException e) {
            // A bad JSON reply is only logged; the loading dialog was already dismissed by the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * One button per city; each opens that city's site list with String extras.
     */
    private void initCityList(JSONArray cityList) {
        // Cleared first so that a second reply does not duplicate the buttons.
        llCityList.removeAllViews();
        if (cityList == null || cityList.length() == 0) {
            llCity.setVisibility(View.GONE);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < cityList.length(); i++) {
            JSONObject jo = cityList.optJSONObject(i);
            // Entries that are not objects are skipped; if every entry is skipped, the section is
            // still shown but empty.
            if (jo == null) {
                continue;
            }
            // Copied into final locals for the click listener; missing keys give empty strings.
            final String city_id = jo.optString("city_id");
            final String city_name = jo.optString("city_name");
            // Inflated against the parent for its layout params but not attached; addView attaches
            // it below.
            TextView tvCity = (TextView) inflater.inflate(R.layout.item_activity_city, llCityList, false);
            tvCity.setText(city_name);
            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityDetailActivity.this, SiteListActivity.class);
                    intent.putExtra(StringConfig.activityId, activity_id);
                    intent.putExtra(StringConfig.cityId, city_id);
                    intent.putExtra(StringConfig.cityName, city_name);
                    // activity_status is read at tap time, so it carries the value from the latest
                    // reply.
                    intent.putExtra(StringConfig.activityStatus, activity_status);
                    startActivity(intent);
                }
            });
            llCityList.addView(tvCity);
        }
        llCity.setVisibility(View.VISIBLE);
    }

    /**
     * is_favorites changes only when CollectUtil reports success.
     */
    private void addCollection() {
        // CollectUtil updates the icon and dialogs itself; this callback only keeps is_favorites
        // in step.
        CollectUtil.addCollect(activity_id, "4", this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
            @Override
            public void collect(boolean isSucceed) {
                if (isSucceed) is_favorites = 1;
            }
        });
    }

    private void deleteCollection() {
        // The delete call also receives alertDialog. is_favorites goes back to 0 only when the
        // callback reports success.
        CollectUtil.deleteCollect(alertDialog, activity_id, "4", this, myProgressDialog, warnDialog, ivCollect, new CollectUtil.CollectListener() {
            @Override
            public void collect(boolean isSucceed) {
                if (isSucceed) is_favorites = 0;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Pauses the page's work while the activity is in the background; onResume restarts
            // it.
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
        // Dismissed so the dialog does not outlive the window.
        loadingDialog.dismiss();
        if (mWebView != null) {
            // Destroyed and then nulled; parseJson and loadCache test for that null to ignore late
            // replies.
            mWebView.destroy();
            mWebView = null;
        }
    }
}

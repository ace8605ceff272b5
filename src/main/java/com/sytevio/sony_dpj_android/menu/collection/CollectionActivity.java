/*
 * Shows how many items the user has collected in each of six categories on square tiles, and
 * tapping a tile opens that category's list. onCreate sizes the tiles from the screen dimensions,
 * creates the dialogs and adds the activity to MyApplication.exitList. The totals are fetched from
 * "getcollecttotal" in onResume, so they are requested again each time the activity returns to the
 * front, for example after an item is deleted on a category page.
 */
package com.sytevio.sony_dpj_android.menu.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.OverTextView;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.DensityUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.ScreenUtils;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏 首页
 */
public class CollectionActivity extends BaseActivity2 {

    /**
     * Tile cell size in pixels, computed once in initView. rlWidth is the width of one of two
     * columns and rlHeight the height of one of three rows, each minus a fixed dp amount.
     */
    private int rlWidth;
    private int rlHeight;
    private OverTextView tvNewsCount;
    private OverTextView tvCaseCount;
    private OverTextView tvProductCount;
    private OverTextView tvActivityCount;
    private OverTextView tvDownloadCount;
    private OverTextView tvCustomServiceCount;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initView();
        // initDialog shows the loading dialog here; the onResume request that follows receives it
        // and cancels it on either outcome.
        initDialog();
        MyApplication.exitList.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // The parameter map is empty, so the totals are requested without any arguments.
        JwHttpUtil.post(this, myProgressDialog, "getcollecttotal", true, new HashMap<String, String>(), new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
            }

            @Override
            public void stringCallBack(String response) {
                myProgressDialog.cancel();
                parseJson(response);
            }
        });
    }

    private void parseJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // On code 200 each tile shows its total exactly as sent, and a missing key gives the
            // empty string from optString. Any other code shows the server's message, and
            // malformed JSON only prints a stack trace, which leaves the previous counts on
            // screen.
            if (200 == jsonObject.optInt("code", -1)) {
                tvNewsCount.setText(jsonObject.optString("news_total"));
                tvCaseCount.setText(jsonObject.optString("case_total"));
                tvProductCount.setText(jsonObject.optString("product_total"));
                tvActivityCount.setText(jsonObject.optString("activity_total"));
                tvDownloadCount.setText(jsonObject.optString("download_total"));
                tvCustomServiceCount.setText(jsonObject.optString("service_total"));
            } else {
                warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        myProgressDialog.show(StringConfig.loding);
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.collectionActivityIvBack), this);
        int mainWidth= ScreenUtils.getScreenWidth();
        // Usable height: the screen height minus the saved status bar height minus 44 dp.
        int mainHeight= ScreenUtils.getScreenHeight()-SPUtil.getInt(StringConfig.stateBarHeight)-DensityUtil.dip2px(MyApplication.getContext(),44);
        // Example: if 64 dp converts to 192 px, a 1080 px wide screen gives 1080/2 - 192 = 348 px.
        // If mainHeight is 1800 px, rlHeight is 1800/3 minus 64 dp (22+21+21), which is 600 - 192
        // = 408 px.
        rlWidth = mainWidth/2 - DensityUtil.dip2px(MyApplication.getContext(),64);
        rlHeight = mainHeight/3 - DensityUtil.dip2px(MyApplication.getContext(),22+21+21);

        tvNewsCount = (OverTextView) findViewById(R.id.collectionTvNewsCount);
        tvCaseCount = (OverTextView) findViewById(R.id.collectionTvCaseCount);
        tvProductCount = (OverTextView) findViewById(R.id.collectionTvProductCount);
        tvActivityCount = (OverTextView) findViewById(R.id.collectionTvActivityCount);
        tvDownloadCount = (OverTextView) findViewById(R.id.collectionTvDownloadCount);
        tvCustomServiceCount = (OverTextView) findViewById(R.id.collectionTvCustomService);

        setItemViewPosition(tvNewsCount);
        setItemViewPosition(tvCaseCount);
        setItemViewPosition(tvProductCount);
        setItemViewPosition(tvActivityCount);
        setItemViewPosition(tvDownloadCount);
        setItemViewPosition(tvCustomServiceCount);

        ViewClickListener clickListener = new ViewClickListener();
        // The count views are themselves the tap targets, and one shared listener picks the
        // destination by view id.
        findViewById(R.id.collectionTvNewsCount).setOnClickListener(clickListener);
        findViewById(R.id.collectionTvCaseCount).setOnClickListener(clickListener);
        findViewById(R.id.collectionTvProductCount).setOnClickListener(clickListener);
        findViewById(R.id.collectionTvActivityCount).setOnClickListener(clickListener);
        findViewById(R.id.collectionTvDownloadCount).setOnClickListener(clickListener);
        findViewById(R.id.collectionTvCustomService).setOnClickListener(clickListener);
    }
    private void setItemViewPosition(ImageView imageView, OverTextView textView) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();

        if(rlWidth<rlHeight){
            layoutParams.height=layoutParams.width=rlWidth;
            textParams.bottomMargin = (rlHeight-rlWidth)/2 + DensityUtil.dip2px(MyApplication.getContext(),21*2);
        }else{
            layoutParams.height=layoutParams.width=rlHeight;
            textParams.bottomMargin = DensityUtil.dip2px(MyApplication.getContext(),21*2);
        }
        imageView.setLayoutParams(layoutParams);
        textView.setLayoutParams(textParams);
    }
    /**
     * Makes the view a square whose side is the smaller of rlWidth and rlHeight; with 348 and 408
     * the side is 348 px. The view's layout params have to be MarginLayoutParams, or the cast
     * throws ClassCastException.
     */
    private void setItemViewPosition(OverTextView textView) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        if(rlWidth<rlHeight)
            layoutParams.height=layoutParams.width=rlWidth;
        else
            layoutParams.height=layoutParams.width=rlHeight;
        textView.setLayoutParams(layoutParams);
    }




    class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Each case maps one tile id to the activity that lists that category.
            switch (v.getId()) {
                case R.id.collectionTvNewsCount:
                    intent.setClass(CollectionActivity.this, NewsCollectionActivity.class);
                    break;
                case R.id.collectionTvCaseCount:
                    intent.setClass(CollectionActivity.this, CaseCollectionActivity.class);
                    break;
                case R.id.collectionTvProductCount:
                    intent.setClass(CollectionActivity.this,ProductCollectionActivity.class);
                    break;
                case R.id.collectionTvActivityCount:
                    intent.setClass(CollectionActivity.this,ActivityCollectionActivity.class);
                    break;
                case R.id.collectionTvDownloadCount:
                    intent.setClass(CollectionActivity.this, DownLoadCollectionActivity.class);
                    break;
                case R.id.collectionTvCustomService:
                    intent.setClass(CollectionActivity.this, ServiceCollectionActivity.class);
                    break;
            }
            startActivity(intent);
        }
    }


}

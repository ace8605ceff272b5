/*
 * Lists the user's collected products in a pull-to-refresh grid, loads them page by page from
 * "getcollectlist" with category "3", and removes one after a long press and confirmation in the
 * delete dialog. onCreate wires things in order: views, then dialogs, then the list and adapter,
 * then listeners, and finally the first load with id "0". The list field is the adapter's backing
 * data, so every change to it is followed by notifyDataSetChanged. A lastId of "0" clears the list
 * and reloads it, while the last item's id asks for the next page. After each successful reply the
 * grid switches between both pull directions, pull-down only, or no pulling.
 */
package com.sytevio.sony_dpj_android.menu.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.tab_d.ProductAdapter;
import com.sytevio.sony_dpj_android.home.tab_d.ProductDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_d.ProductEntity;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 产品收藏
 */
public class ProductCollectionActivity extends BaseActivity2 {

    /**
     * Shown by initDialog before the first request and cancelled by both HTTP callbacks. It is
     * also handed to the delete dialog so it can show progress for its own request.
     */
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    private DeleteDialog2 deleteDialog;
    private List<ProductEntity> list;
    private ProductAdapter adapter;
    /**
     * Index of the item that was long-pressed last. The delete callback removes this index, so it
     * has to still point at the same item when the deletion succeeds.
     */
    private int pst;
    private PullToRefreshGridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_collection);
        // initView must run before setAdapter because it assigns mGridView. initDialog must run
        // before initData because the request callbacks use myProgressDialog and warnDialog.
        initView();
        initDialog();
        list = new ArrayList<>();
        adapter = new ProductAdapter(this, list);
        mGridView.setAdapter(adapter);
        initListener();
        initData("0");
    }

    private void initListener() {
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                initData("0");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up sends the last loaded item's id to fetch the next page. An empty list
                // falls back to "0", which parseJson treats as a fresh first page.
                initData(list.isEmpty() ? "0" : list.get(list.size() - 1).getId());
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProductCollectionActivity.this, ProductDetailActivity.class);
                // The detail screen gets the product id, not the collection record id that is used
                // for paging.
                intent.putExtra("productId", list.get(position).getProduct_id());
                startActivity(intent);
            }
        });
        // The long-click listener goes on the inner GridView returned by getRefreshableView.
        // Returning true stops the same touch from also firing onItemClick.
        mGridView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("===长按产品===", "====>第" + position);
                pst = position;
                deleteDialog.setDeleteId(list.get(position).getProduct_id());
                deleteDialog.show();
                return true;
            }
        });
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        myProgressDialog.show(StringConfig.loding);
        warnDialog = DialogUtil.createWarnDialog(this);
        deleteDialog = new DeleteDialog2(this, StringConfig.deleteProduct);
        // "3" matches the product category sent in initData. The dialog gets the shared progress
        // and warning dialogs to report its request.
        deleteDialog.setTvDelText("3", myProgressDialog, warnDialog);
        deleteDialog.setTvDelClickedListener(new DeleteDialog2.TvDelClickedListener() {
            @Override
            public void delete(boolean isSucceed) {
                // On success the remembered row is removed locally with no reload. If that empties
                // the list, setNoRefresh turns pulling off.
                if (isSucceed) {
                    list.remove(pst);
                    adapter.notifyDataSetChanged();
                    setNoRefresh();
                }

            }
        });
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void initData(final String lastId) {
        Map<String, String> map = new HashMap<>();
        map.put("category", "3");//收藏分类(3产品)
        map.put("id", lastId);//最后一条商品的ID
        // Both callbacks stop the refresh and cancel the spinner, so the pull indicator closes
        // whether the request fails or returns.
        JwHttpUtil.post(this, myProgressDialog, "getcollectlist", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
                stopRefresh();
            }

            @Override
            public void stringCallBack(String response) {
                stopRefresh();
                myProgressDialog.cancel();
                parseJson(response, lastId);
            }
        });
    }

    private void stopRefresh() {
        if (mGridView.isRefreshing()) {
            // Completion is posted 500 ms later, and only while a pull is in progress. A load that
            // starts without a pull leaves the widget alone.
            mGridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGridView.onRefreshComplete();
                }
            }, 500);
        }
    }

    private void setNoRefresh() {
        // Once the mode is DISABLED, no pull gesture can start a load. Since initData runs only
        // from onCreate and the pull listeners, an empty list stays empty until the activity is
        // created again.
        if (list.size() == 0) {
            mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    private void parseJson(String response, String lastId) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-numeric code reads as -1 and falls through to the warning branch,
            // which shows the server's message.
            if (200 == jsonObject.optInt("code", -1)) {
                if ("0".equals(lastId)) {
                    list.clear();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("product_list");
                // A missing array is treated as an empty page so the mode logic still runs. With
                // lastId "0" the list is then cleared, and setNoRefresh disables pulling.
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    ProductEntity entity = new ProductEntity();
                    // optString returns "" for absent keys, so every entity field is a non-null
                    // string.
                    entity.setProduct_id(jo.optString("product_id"));
                    entity.setProduct_name(jo.optString("product_name"));
                    entity.setSummary(jo.optString("summary"));
                    entity.setImage_url(jo.optString("image_url"));
                    entity.setIs_unshelve(jo.optString("is_unshelve"));
                    entity.setId(jo.optString("id"));
                    list.add(entity);
                }
                //判断GridView是否可以分页
                if ("0".equals(lastId) && jsonArray.length() < 10) {
                    //只显示刷新
                    mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    //可以刷新和分页
                    mGridView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // The mode is already decided here. A first page of 7 items allows pull-down only.
                // A first page of 10, or any appended page (even an empty one), allows both
                // directions. setNoRefresh then overrides this with DISABLED if the list ended up
                // empty.
                adapter.notifyDataSetChanged();
                setNoRefresh();
            } else {
                warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged. The list and pull mode stay as they were, and no
            // warning is shown.
            e.printStackTrace();
        }
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.collectionProductActivityIvBack), this);
        mGridView = (PullToRefreshGridView) findViewById(R.id.collectionProductPullToRefresh);
        // Both directions start enabled, and parseJson narrows this after the first reply.
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
        ViewUtil.initPullToRefreshText(mGridView);
        ImageView ivEmpty = (ImageView) findViewById(R.id.emptyView);
        mGridView.setEmptyView(ivEmpty);
    }
}

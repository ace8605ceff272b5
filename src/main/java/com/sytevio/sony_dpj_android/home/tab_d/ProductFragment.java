/*
 * Shows one product category as a three-column pull-to-refresh grid that is paged by the id of the
 * last product shown. Becoming visible with an empty list starts autoRefresh, whose pull-down
 * requests page "0" and replaces the list; pull-up requests the page after the last item and
 * appends it. Each server reply is stored in the cache table, keyed by that id and the tab index,
 * and a network error replays the stored reply for the same key. parseJson updates the shared
 * list, the empty view and whether pull-up stays enabled.
 */
package com.sytevio.sony_dpj_android.home.tab_d;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.ModelType;
import com.sytevio.sony_dpj_android.config.TableConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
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
 * 产品的一个分类页: 下拉刷新、上拉分页的产品格子 (getproductlist, 每页10条),
 * 每页回复缓存在 Table_Product (page = 请求时的 product_id, type = 页码), 断网时读缓存。
 */
public class ProductFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    /**
     * A reply with fewer items than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Tab index: it selects the title in TabDFragment.TITLES and keys this tab's cache rows.
     */
    private int position;
    private View view;
    /**
     * Shared with the adapter by reference and changed only in parseJson.
     */
    private List<ProductEntity> list = new ArrayList<>();
    private ProductAdapter adapter;
    private PullToRefreshGridView mPtrGridView;
    private View layoutNoData;
    private MyDataBase db;
    /**
     * Set once initView has run, so setUserVisibleHint never touches a grid that doesn't exist
     * yet.
     */
    private boolean isCreate = false;

    public static ProductFragment newInstance(int position) {
        ProductFragment f = new ProductFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }
        // Application-wide database; the product table is created by the parent TabDFragment.
        db = ((MyApplication) getContext().getApplicationContext()).db;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 保留已建好的视图, 回到本页时不重建列表
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_product, container, false);
            initView();
            isCreate = true;
            // 当前可见的页 (第一页) 建好后即加载, 其余页在切换到时加载
            if (getUserVisibleHint()) {
                autoRefresh();
            }
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only an empty list reloads, so returning to a tab that already has items keeps them.
        if (isCreate && isVisibleToUser && list.size() == 0) {
            autoRefresh();
        }
    }

    /**
     * 显示下拉头并刷新第一页 (视图挂上窗口之后)
     */
    private void autoRefresh() {
        // Posted so that it runs after the grid has been attached and laid out.
        mPtrGridView.post(new Runnable() {
            @Override
            public void run() {
                // Pull-down only, so that autoRefresh shows the header; parseJson sets the mode
                // again once the reply is parsed.
                mPtrGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mPtrGridView.autoRefresh();
            }
        });
    }

    private void initView() {
        mPtrGridView = (PullToRefreshGridView) view.findViewById(R.id.fragmentProductPullToRefresh);
        layoutNoData = view.findViewById(R.id.fragmentProductNoData);
        mPtrGridView.setMode(PullToRefreshBase.Mode.BOTH);
        ViewUtil.initPullToRefreshText(mPtrGridView);
        GridView gridView = mPtrGridView.getRefreshableView();
        gridView.setNumColumns(3);
        adapter = new ProductAdapter(getContext(), list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pst, long id) {
                Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                // The grid has no extra header rows, so pst indexes the list directly.
                intent.putExtra("productId", list.get(pst).getProduct_id());
                startActivity(intent);
            }
        });
        mPtrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                initData("0");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 以最后一个产品的 product_id 取下一页
                if (list.size() > 0) {
                    initData(list.get(list.size() - 1).getProduct_id());
                } else {
                    // With no items there is nothing to page from, so the footer is just closed.
                    stopRefresh();
                }
            }
        });
    }

    /**
     * lastId 为 "0" 时取第一页并替换列表, 否则取该产品之后的一页追加
     */
    private void initData(final String lastId) {
        Map<String, String> map = new HashMap<>();
        // The category code is found by this tab's title through ModelType.map; for example,
        // position 0 uses TITLES[0].
        map.put("type", String.valueOf(ModelType.map.get(TabDFragment.TITLES[position])));
        map.put("product_id", lastId);
        JwHttpUtil.post("getproductlist", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                // The cached reply is parsed with isSave false, so it is not written back.
                stopRefresh();
                // 断网时读同一页的缓存
                parseJson(db.getJson(TableConfig.tableProduct, TableConfig.tableProductColumn1,
                        TableConfig.tableProductColumn2, TableConfig.tableProductColumn3, lastId, "" + position), lastId, false);
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===产品===", "===>" + response);
                stopRefresh();
                // Also saved as the cache for this lastId and tab.
                parseJson(response, lastId, true);
            }
        });
    }

    private void parseJson(String response, String lastId, boolean isSave) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // On a non-200 code or unparsable text, the list, the views and the cache are all left
            // as they were.
            if (200 != jsonObject.optInt("code", -1)) {
                return;
            }
            JSONArray jsonArray = jsonObject.optJSONArray("product_list");
            // A missing array counts as empty, so a first page then clears the list and shows the
            // no-data view.
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            if ("0".equals(lastId)) {
                // The list is cleared only here, after a 200 reply, so a failed refresh keeps the
                // old items.
                list.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                ProductEntity entity = new ProductEntity();
                entity.setProduct_id(jo.optString("product_id"));
                entity.setProduct_name(jo.optString("product_name"));
                entity.setSummary(jo.optString("summary"));
                entity.setImage_url(jo.optString("image_url"));
                entity.setIs_unshelve(jo.optString("is_unshelve"));
                list.add(entity);
            }
            // Mode example: a page of 10 keeps pull-up, while 7 leaves pull-down only; if the last
            // page has exactly 10, one more pull-up that returns 0 items switches it off.
            adapter.notifyDataSetChanged();
            layoutNoData.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
            // 不满一页说明没有下一页了, 只留下拉刷新
            mPtrGridView.setMode(jsonArray.length() < PAGE_SIZE
                    ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
            if (isSave) {
                // 新的第一页: 丢掉本分类旧的各页缓存
                if ("0".equals(lastId)) {
                    // Removes every row of this tab, whatever its id, so stale later pages cannot
                    // be replayed offline after a new first page.
                    db.deleteTabData(TableConfig.tableProduct, TableConfig.tableProductColumn2, "" + position);
                }
                // The key is lastId plus the tab index, the same pair that netError looks up.
                db.saveJson(TableConfig.tableProduct, TableConfig.tableProductColumn1, TableConfig.tableProductColumn2,
                        TableConfig.tableProductColumn3, lastId, "" + position, response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void stopRefresh() {
        // Called in both callbacks before parsing, so the header or footer closes even when
        // parsing returns early.
        mPtrGridView.onRefreshComplete();
    }
}

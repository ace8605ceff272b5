/*
 * Shows one category of case entries in a pull-to-refresh staggered grid, pages through the server
 * list and caches each page locally. The tab index passed to newInstance selects the request's
 * type value, through TITLES and ModelType.map, and also the cache key. Pulling the header reloads
 * the first page with cursor "0", and pulling the footer asks for the page after the last loaded
 * item's case id. Each server or cache result goes through stopRefresh and then fills the list
 * behind CaseAdapter, which is cleared first when the cursor is "0".
 */
package com.sytevio.sony_dpj_android.home.tab_c.jw_tab_c;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.ModelType;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.tab_c.CaseInfo;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.menu.collection.CaseAdapter;
import com.sytevio.sony_dpj_android.menu.collection.PullToRefreshStaggeredGridView;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseFragment extends Fragment {

    /**
     * Bundle key for the tab index; newInstance writes it and onCreate reads it back into
     * position.
     */
    private static final String ARG_POSITION = "position";
    private int position;
    private View view;

    /**
     * Backing list shared with CaseAdapter; it is changed in place and the adapter is then
     * notified, so the field must not be reassigned.
     */
    private List<CaseInfo> list = new ArrayList<>();
    private MyDataBase db;
    private PullToRefreshStaggeredGridView mPtrGridView;
    private StaggeredGridView mGridView;
    private CaseAdapter adapter;
    private WarnDialog warnDialog;
    /**
     * Indexed by position to get the category label that ModelType.map turns into the request's
     * type value.
     */
    private final String[] TITLES = {"全部", "BRAVIA商显", "Crystal LED黑彩晶", "工程", "商教", "家用",
            "虚拟仿真"};
    LinearLayout layoutNoData;//无数据显示

    public static CaseFragment newInstance(int position) {
        CaseFragment f = new CaseFragment();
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
        // The database comes from the application object; TabCFragment creates the Table_Case
        // table that this page caches into.
        db = ((MyApplication) getContext().getApplicationContext()).db;
    }

    /**
     * Set once the view exists, so setUserVisibleHint, which can run before onCreateView, does not
     * touch views that are still null.
     */
    private boolean isCreate = false;
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again when the pager recreates this
        // page, so the list, adapter and listeners are set up once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_case, null);
            initView(view);
            initDialog();
            adapter = new CaseAdapter(getContext(), list);
            mGridView.setAdapter(adapter);
            initListener();

            // Only the first tab starts loading by itself: after 100 ms it shows the header
            // refresh, and after 2000 ms it asks for the first page directly if the list is still
            // empty.
            if (position == 0) {
                mPtrGridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        mPtrGridView.setRefreshing(true);
                    }
                }, 100);
                // The size check stops this fallback from loading again when a refresh has already
                // filled the list.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (list.size() == 0)
                            initData("0");
                    }
                }, 2000);
            }
            isCreate = true;
        }
        return view;
    }

    /**
     * Other tabs start a header refresh when they become visible with an empty list; a tab that
     * already holds items is not reloaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isCreate)
            if (isVisibleToUser && (list.size() == 0)) {
                mPtrGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mPtrGridView.setRefreshing(true);
            }
    }

    private void initListener() {
        //刷新 or 加载更多
        mPtrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // The header means reload from the start with cursor "0".
                if (refreshView.isHeaderShown()) {
                    initData("0");
                } else if (refreshView.isFooterShown()) {
                    // The cursor is the last item's case id, e.g. a list ending with case id 4
                    // requests case_id 4. An empty list has no cursor, so the footer pull just
                    // stops.
                    if (list.size() > 0)
                        initData(list.get(list.size() - 1).getCaseId());
                    else
                        stopRefresh();
                }
            }
        });
    }

    private void initDialog() {
        warnDialog = DialogUtil.createWarnDialog(getContext());
    }

    /**
     * lastId is the paging cursor: "0" asks for the first page, and any other value asks for the
     * page after that case id.
     */
    private void initData(final String lastId) {
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(ModelType.map.get(TITLES[position])));
        map.put("case_id", lastId);
        JwHttpUtil.post(getContext(), null, "getcaselist", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                // A network failure falls back to the response cached under the same cursor and
                // tab.
                stopRefresh();
                getFromDataBase(lastId);//断网时加载数据
            }

            @Override
            public void stringCallBack(String response) {
                stopRefresh();
                LogUtil.d("==案例==", "===>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 200 updates the list; any other code leaves the list and the cache
                    // as they were, with the refresh already stopped.
                    if (200 == jsonObject.optInt("code", -1)) {
                        // A first-page response replaces the list, and later pages append to it.
                        if ("0".equals(lastId))
                            list.clear();
                        JSONArray jsonArray = jsonObject.optJSONArray("case_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.optJSONObject(i);
                            CaseInfo info = new CaseInfo();
                            info.setCaseId(jo.optString("case_id"));
                            info.setType(jo.optString("type"));
                            info.setImageUrl(jo.optString("image_url"));
                            info.setTitle(jo.optString("title"));
                            info.setSummary(jo.optString("summary"));
                            info.setPicSize(jo.optString("pic_size"));
                            info.setId(jo.optString("id"));
                            info.setCase_url(jo.optString("case_url", ""));
                            list.add(info);
                        }
                        adapter.notifyDataSetChanged();
                        // The empty view shows only for an empty first page; an empty later page
                        // just means there are no more items.
                        if ("0".equals(lastId) && jsonArray.length() == 0) {
                            layoutNoData.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoData.setVisibility(View.GONE);
                        }
                        //缓存
                        if ("0".equals(lastId)) {
                            // A fresh first page drops every cached page of this tab, so stale
                            // later pages are not served offline, and then the raw response is
                            // saved under its cursor.
                            db.deleteTabData("Table_Case", "type", "" + position);
                        }
                        db.saveJson("Table_Case", "page", "type", "json", lastId, "" + position, response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //断网时加载数据
    private void getFromDataBase(String lastId) {
        // Reads the raw response that initData cached for this cursor and tab index.
        String db_json = db.getJson("Table_Case", "page", "type", "json", lastId, "" + position);
        // The list is cleared for a first page before parsing, so a cache entry that fails to
        // parse leaves the grid empty.
        if ("0".equals(lastId))
            list.clear();
        try {
            JSONObject jsonObject = new JSONObject(db_json);
            JSONArray jsonArray = jsonObject.optJSONArray("case_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                CaseInfo info = new CaseInfo();
                info.setCaseId(jo.optString("case_id"));
                info.setType(jo.optString("type"));
                info.setImageUrl(jo.optString("image_url"));
                info.setTitle(jo.optString("title"));
                info.setSummary(jo.optString("summary"));
                info.setPicSize(jo.optString("pic_size"));
                info.setId(jo.optString("id"));
                info.setCase_url(jo.optString("case_url", ""));
                list.add(info);
            }
            adapter.notifyDataSetChanged();
            // As on the online path, only an empty first page shows the empty view.
            if ("0".equals(lastId) && jsonArray.length() == 0) {
                layoutNoData.setVisibility(View.VISIBLE);
            } else {
                layoutNoData.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void stopRefresh() {
        // Restores both pull directions, because the automatic first load switches to header-only
        // mode.
        mPtrGridView.setMode(PullToRefreshBase.Mode.BOTH);
        if (mPtrGridView.isRefreshing()) {
            // Completion is delayed by 500 ms, so the refresh indicator stays briefly before it
            // collapses.
            mPtrGridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrGridView.onRefreshComplete();
                }
            }, 500);
        }
    }

    private void initView(View view) {
        mPtrGridView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.fragmentCasePullToRefresh);
        mPtrGridView.setMode(PullToRefreshBase.Mode.BOTH);
        ViewUtil.initPullToRefreshText(mPtrGridView);
        // The inner StaggeredGridView takes the adapter, and mPtrGridView wraps it with pull
        // handling.
        mGridView = mPtrGridView.getRefreshableView();
        layoutNoData = (LinearLayout) view.findViewById(R.id.layout_no_data);
    }
}

/*
 * Shows a paged list of activities in a pull-to-refresh sticky list and caches each page locally.
 * Pulling from the top loads page "0" and replaces the list. Pulling from the bottom sends the
 * activity_id of the last row to fetch the rows that follow. Every successful response passes
 * through parseJson and is stored in "Table_Activity" under its lastId. When the network fails,
 * the cached JSON for the same lastId is parsed instead. Row taps open ActivityDetailActivity, the
 * menu and search icons forward to ManageActivity2.instance, and selectTabE reloads when the list
 * is still empty.
 */
package com.sytevio.sony_dpj_android.home.tab_e;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.home.main.OnMenuAndSearchClickedListener;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页的--“活动”标签
 */
public class TabEFragment extends Fragment implements SelectTabECallBack {

    /**
     * Static handle to the fragment, assigned only after the view has been built for the first
     * time.
     */
    public static TabEFragment instance = null;
    private PullToRefreshStickyListView mListView;
    private ActivityAdapter adapter;
    private List<ActivityEntity> list;
    private Context context;
    private WarnDialog warnDialog;
    private OnMenuAndSearchClickedListener onMenuAndSearchClickedListener;
    private MyDataBase db;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The cache table with columns "page" and "json" is created here, before any load can read
        // from it or write to it.
        super.onCreate(savedInstanceState);
        context = this.getContext();
        // The database object is shared through the application, so every screen reads and writes
        // the same store.
        db=((MyApplication)getContext().getApplicationContext()).db;
        db.createTable("Table_Activity", "page", "json");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field, so a later onCreateView returns it with its list
        // intact and does not inflate or load again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tab_e, null);
            initView();
            initDialog();
            // The automatic first load runs 300 ms later. PULL_FROM_START makes setRefreshing show
            // the header, so onRefresh takes the isHeaderShown branch and calls initData("0").
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mListView.setRefreshing(true);
                }
            }, 300);

            instance = this;
        }

        return view;
    }


    private void initDialog() {
        warnDialog = DialogUtil.createWarnDialog(getContext());
    }


    /*---------------初始化数据-----------*/
    private void initData(final String lastId) {
        // A lastId of "0" asks for the first page. Any other value is the activity_id of the last
        // row already shown.
        Map<String, String> map = new HashMap<>();
        map.put("activity_id", lastId);
        map.put("joined", "0");
        JwHttpUtil.post("getactivitylist", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                LogUtil.d("===活动===", "========>列表加载失败");
                stopRefresh();
                //如果直接加载失败则读取缓存
                String json=db.getJson("Table_Activity","page","json",lastId);
                parseJson(json,lastId,false);
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===活动===", "========>" + response);
                stopRefresh();
                parseJson(response,lastId,true);

            }
        });
    }

    /**
     * Builds list rows from a response or cached JSON. Only code 200 is handled. Any other code,
     * or unparsable text, leaves the list and the cache untouched. isSave true means the response
     * is fresh and should be stored, not that it came from the cache.
     */
    private void parseJson(String response, String lastId,boolean isSave) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (200 == code) {
                if (jsonObject.has("activity_list")) {
                    //从头加载时清空列表
                    if("0".equals(lastId)){
                        list.clear();
                        //并删除之前所有缓存数据
                        if (isSave){
                            // Only fresh first-page data wipes the table. For example, with pages
                            // "0" and "57" cached, a new "0" response deletes both entries and
                            // then saves only the new "0".
                            db.deleteTabData("Table_Activity");
                        }
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("activity_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        ActivityEntity entity = new ActivityEntity();
                        entity.setActivity_id(jo.optString("activity_id"));
                        entity.setImage_url(jo.optString("image_url"));
                        entity.setTitle(jo.optString("title"));
                        entity.setSubtitle(jo.optString("subtitle"));
                        entity.setUpdate(jo.optString("update"));
                        entity.setActivity_status(jo.optInt("activity_status"));
                        list.add(entity);
                    }
                }
                // The adapter is notified even when activity_list is absent, and in that case the
                // rows stay as they were.
                adapter.notifyDataSetChanged();
                // BOTH re-enables load-more at the bottom after a refresh that was started in
                // PULL_FROM_START mode.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);

                if (isSave){
                    // The response is saved only after it parsed and returned code 200, so the
                    // cache never holds a failed reply.
                    db.saveJson("Table_Activity", "page", "json",lastId,response);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*---------------初始化控件-----------*/
    private void initView() {
        ViewUtil.initTitleMargin(view.findViewById(R.id.tabERlTitleLayout));
        TabEClickListener tabEClickListener = new TabEClickListener();
        view.findViewById(R.id.tabEIvMenu).setOnClickListener(tabEClickListener);
        view.findViewById(R.id.tabEIvSearch).setOnClickListener(tabEClickListener);
        mListView = (PullToRefreshStickyListView) view.findViewById(R.id.tabEListView);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        ViewUtil.initPullToRefreshText(mListView);
        mListView.getRefreshableView().setDivider(null);
        list = new ArrayList<>();
        adapter = new ActivityAdapter(context, list);
        mListView.getRefreshableView().setAdapter(adapter);
        initListener();
    }

    private void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // The visible indicator decides the page: the header reloads from "0" and the
                // footer continues after the last row.
                if (mListView.isHeaderShown()) {
                    initData("0");
                } else if (mListView.isFooterShown()) {
                    // An empty list has no last id to page from, so the footer refresh just ends.
                    if (list.size() > 0) {
                        initData(list.get(list.size() - 1).getActivity_id());
                    } else {
                        stopRefresh();
                    }

                }
            }
        });

        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ActivityDetailActivity.class);
                // The click position is used directly as an index into list.
                intent.putExtra(StringConfig.activityId, list.get(position).getActivity_id());
                startActivity(intent);
            }
        });
    }


    private void stopRefresh() {
        // The mode is reset before finishing so that both pull directions are available again.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        if (mListView.isRefreshing()) {
            // onRefreshComplete runs 500 ms later and only if a refresh is showing. When nothing
            // is refreshing, no call is made.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 500);
        }
    }


    /*---------------点击事件-----------*/
    class TabEClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both buttons do nothing while ManageActivity2.instance is null.
            switch (v.getId()) {
                case R.id.tabEIvMenu:
                    if (ManageActivity2.instance != null) {
                        onMenuAndSearchClickedListener = ManageActivity2.instance;
                        onMenuAndSearchClickedListener.clickedMenu();
                    }
                    break;

                case R.id.tabEIvSearch:
                    if (ManageActivity2.instance != null) {
                        onMenuAndSearchClickedListener = ManageActivity2.instance;
                        onMenuAndSearchClickedListener.clickedSearch(4);
                    }
                    break;
            }
        }
    }

    /*----------------列表为空时自动刷新----------------*/
    @Override
    public void selectTabE() {
        // list is still null before onCreateView, and that case is skipped. An empty list gets the
        // same delayed header refresh as the first load.
        if (list != null && list.size() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mListView.setRefreshing(true);
                }
            }, 300);
        }
    }
}

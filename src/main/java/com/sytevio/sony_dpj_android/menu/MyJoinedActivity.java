/*
 * Shows the activities the user has joined in a pull-to-refresh sticky list, fetched page by page
 * from the "getactivitylist" endpoint with joined=1. onCreate builds the views, and initView
 * starts the first load by triggering a header refresh after 500 ms. The refresh listener then
 * calls initData, and its response goes through stopRefresh and then parseJson. Paging is keyed on
 * the activity_id of the last row, with "0" meaning the first page. The adapter shares list, so
 * every parse ends in notifyDataSetChanged.
 */
package com.sytevio.sony_dpj_android.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.tab_e.ActivityAdapter;
import com.sytevio.sony_dpj_android.home.tab_e.ActivityDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_e.ActivityEntity;
import com.sytevio.sony_dpj_android.home.tab_e.PullToRefreshStickyListView;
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
 * 我参加的
 **/
public class MyJoinedActivity extends BaseActivity2 {

    /**
     * Backing rows for adapter; the same instance is handed to ActivityAdapter, so parseJson
     * changes it in place rather than replacing it.
     */
    private List<ActivityEntity> list;
    private PullToRefreshStickyListView mListView;
    private ActivityAdapter adapter;
    private MyProgressDialog myProgressDialog;
    private MyAlertDialog alertDialog;
    private WarnDialog warnDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_joined);
        initDialog();
        initView();
    }

    /**
     * Requests one page: lastId "0" asks for the first page, and any other value is the
     * activity_id of the last loaded row. Null is passed where the collection screen passes its
     * progress dialog, and both callbacks end the refresh indicator through stopRefresh.
     */
    private void initData(final String lastId) {
        LogUtil.d("===参加的===", "=======>lastId:" + lastId);
        Map<String, String> map = new HashMap<>();
        map.put("activity_id", lastId);
        map.put("joined", "1");
        JwHttpUtil.post(this, null, "getactivitylist", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                stopRefresh();
                LogUtil.d("===活动===", "========>列表加载失败");
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===活动===", "========>我参加的：" + response);
                stopRefresh();
                parseJson(response, lastId);
            }
        });
    }

    /**
     * Restores Mode.BOTH because initView narrowed the mode to PULL_FROM_START for the automatic
     * first load; without this, pulling up for more would stay disabled. onRefreshComplete runs
     * 500 ms later, so the indicator stays up at least that long after the response.
     */
    private void stopRefresh() {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        if (mListView.isRefreshing()) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 500);
        }
    }

    /**
     * Acts only on code 200; any other code, or a JSONException, leaves the list as it was. The
     * list is cleared only when lastId is "0" and activity_list is present, so a first-page reply
     * without that key keeps the old rows. Later pages are appended: for example, 10 rows plus a
     * 10-row second page gives 20.
     */
    private void parseJson(String response, String lastId) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (200 == jsonObject.optInt("code")) {
                if (jsonObject.has("activity_list")) {
                    if ("0".equals(lastId)) {
                        list.clear();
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
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        alertDialog = DialogUtil.createAlertDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
    }

    /**
     * The adapter is set first, then the refresh and click listeners, then the delayed automatic
     * refresh, so the listener is already attached when that refresh fires.
     */
    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.joinedActivityIvBack), this);
        mListView = (PullToRefreshStickyListView) findViewById(R.id.joinedActivityListView);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        ViewUtil.initPullToRefreshText(mListView);
        mListView.getRefreshableView().setDivider(null);

        list = new ArrayList<>();
        adapter = new ActivityAdapter(this, list);
        mListView.getRefreshableView().setAdapter(adapter);

        initListener();

        // Switching to PULL_FROM_START makes the programmatic setRefreshing(true) a header
        // refresh, which the listener turns into initData("0").
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
            }
        }, 500);
    }

    private void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // Header pulls reload from the first page; footer pulls fetch the page after the
                // last row's activity_id.
                if (mListView.isHeaderShown()) {
                    initData("0");
                } else if (mListView.isFooterShown()) {
                    // A footer pull with no rows (after a failed first load) loads from the start.
                    initData(list.isEmpty() ? "0" : list.get(list.size() - 1).getActivity_id());
                }
            }
        });

        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into list, and the row's activity_id
                // is passed to ActivityDetailActivity under StringConfig.activityId.
                Intent intent = new Intent(MyJoinedActivity.this, ActivityDetailActivity.class);
                intent.putExtra(StringConfig.activityId, list.get(position).getActivity_id());
                startActivity(intent);
            }
        });
    }
}

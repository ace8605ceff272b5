/*
 * Lists the user's collected activities (category "4") from the "getcollectlist" endpoint in a
 * pull-to-refresh sticky list, and a long press offers deletion through DeleteDialog2. onCreate
 * shows the progress dialog, builds the views and loads the first page directly with
 * initData("0"); later pulls go through the refresh listener. Responses pass through stopRefresh
 * and parseJson into list, which the adapter shares. Paging uses the collection record id of the
 * last row, while the detail page and deletion use its activity_id.
 */
package com.sytevio.sony_dpj_android.menu.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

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
 * 活动收藏
 */
public class ActivityCollectionActivity extends BaseActivity2 {

    private List<ActivityEntity> list;

    private PullToRefreshStickyListView mListView;
    private ActivityAdapter adapter;

    private MyProgressDialog myProgressDialog;
    private MyAlertDialog alertDialog;
    private WarnDialog warnDialog;
    private DeleteDialog2 deleteDialog;
    /**
     * Position of the last long-pressed row. The delete callback removes list[pst], so pst must
     * still point at the row whose activity_id was given to deleteDialog.
     */
    private int pst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_collection);
        initDialog();
        initView();
        initData("0");
    }

    /**
     * The loading dialog is shown here, before the first initData call, and is cancelled by
     * whichever initData callback runs.
     */
    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        myProgressDialog.show(StringConfig.loding);
        alertDialog = DialogUtil.createAlertDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        deleteDialog = new DeleteDialog2(this, StringConfig.deleteCase);
        // Passes the same "4" that initData sends as category, along with this screen's progress
        // and warning dialogs.
        deleteDialog.setTvDelText("4", myProgressDialog, warnDialog);
        // On a successful delete, the row is removed locally and the adapter is refreshed, with no
        // reload from the server; a failed delete leaves the list unchanged.
        deleteDialog.setTvDelClickedListener(new DeleteDialog2.TvDelClickedListener() {
            @Override
            public void delete(boolean isSucceed) {
                if (isSucceed) {
                    list.remove(pst);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//除去头部
    }

    /**
     * An id of "0" requests the first page; any other value is the id field of the last loaded
     * row. The progress dialog is handed to JwHttpUtil and is also cancelled in both callbacks if
     * it is still showing.
     */
    private void initData(final String id) {
        LogUtil.d("===活动收藏===", "==========>id:" + id);
        Map<String, String> map = new HashMap<>();
        map.put("category", "4");
        map.put("id", id);
        JwHttpUtil.post(this, myProgressDialog, "getcollectlist", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.cancel();
                }
                warnDialog.show(StringConfig.netError);
                LogUtil.d("===收藏活动===", "失败");
                stopRefresh();
            }

            @Override
            public void stringCallBack(String response) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.cancel();
                }
                stopRefresh();
                LogUtil.d("===收藏活动===", "===》" + response);
                parseJson(response, id);
            }
        });
    }

    /**
     * Only code 200 is handled. The list is cleared only when id is "0" and activity_list exists;
     * otherwise rows are appended. Each row also keeps the collection record id (an empty string
     * when missing), which the footer refresh uses as the next cursor.
     */
    private void parseJson(String response, String id) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (200 == jsonObject.optInt("code")) {
                if (jsonObject.has("activity_list")) {
                    if ("0".equals(id)) {
                        list.clear();
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("activity_list");
                    for (int i = 0 ; i < jsonArray.length() ; i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        ActivityEntity entity = new ActivityEntity();
                        entity.setActivity_id(jo.optString("activity_id"));
                        entity.setImage_url(jo.optString("image_url"));
                        entity.setTitle(jo.optString("title"));
                        entity.setSubtitle(jo.optString("subtitle"));
                        entity.setUpdate(jo.optString("update"));
                        entity.setActivity_status(jo.optInt("activity_status"));
                        entity.setId(jo.optString("id" , ""));
                        list.add(entity);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The mode is never narrowed on this screen, so only the refresh indicator needs ending, 500
     * ms after the response.
     */
    private void stopRefresh() {
        if (mListView.isRefreshing()) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 500);
        }
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.collectionActActivityIvBack), this);
        mListView = (PullToRefreshStickyListView) findViewById(R.id.collectActActivityListView);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        ViewUtil.initPullToRefreshText(mListView);
        mListView.getRefreshableView().setDivider(null);

        list = new ArrayList<>();
        adapter = new ActivityAdapter(this, list);
        mListView.getRefreshableView().setAdapter(adapter);
        // The list shows this image whenever the adapter has no rows, for example after the last
        // item is deleted.
        ImageView ivEmpty = (ImageView) findViewById(R.id.emptyView);
        mListView.getRefreshableView().setEmptyView(ivEmpty);

        initListener();
    }

    private void initListener() {
        // Records the position, passes the row's activity_id to deleteDialog and shows it.
        // Returning true consumes the long press, so the item click does not also open the detail
        // page.
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("===长按案例===", "====>第" + position);
                pst = position;
                deleteDialog.setDeleteId(list.get(position).getActivity_id());
                deleteDialog.show();
                return true;
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // An empty list always reloads from "0", even on a footer pull, because there is
                // no last row to page from. Otherwise a footer pull sends the last row's id: for
                // example, rows ending with id "12" request id=12 and the reply is appended.
                if (mListView.isHeaderShown() || list.isEmpty()) {
                    initData("0");
                } else if (mListView.isFooterShown()) {
                    initData(list.get(list.size() - 1).getId());
                }
            }
        });

        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityCollectionActivity.this, ActivityDetailActivity.class);
                intent.putExtra(StringConfig.activityId, list.get(position).getActivity_id());
                startActivity(intent);
            }
        });
    }
}

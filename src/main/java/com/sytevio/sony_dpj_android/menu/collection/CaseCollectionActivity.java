/*
 * Lists the user's collected cases (category "2") in a pull-to-refresh staggered grid, and a long
 * press on an item deletes it. onCreate sets up the views, the dialogs, the shared list and its
 * adapter, then loads the first page with id "0". Pulling the header reloads from "0" and replaces
 * the list once the reply arrives. Pulling the footer asks for the page after the last item's id
 * and appends it. A long press records the row in pst and hands the case id to DeleteDialog2,
 * whose success callback removes that same row.
 */
package com.sytevio.sony_dpj_android.menu.collection;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.tab_c.CaseInfo;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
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

public class CaseCollectionActivity extends BaseActivity2 {

    private PullToRefreshStaggeredGridView mPtrGridView;
    private StaggeredGridView mGridView;
    private CaseAdapter adapter;
    /**
     * Backing list shared with the adapter; each change to it here is followed by
     * notifyDataSetChanged so the grid matches.
     */
    private List<CaseInfo> list;
    /**
     * Position of the last long-pressed item; the delete callback removes this index, so it has to
     * still point at the same row when the server answers.
     */
    private int pst;
    private DeleteDialog2 deleteDialog;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_collection);
        initView();
        initDialog();
        list = new ArrayList<>();
        adapter = new CaseAdapter(this,list);
        mGridView.setAdapter(adapter);
        // Has to come after initDialog and after the adapter is built, because the listener uses
        // both deleteDialog and adapter.
        initListener();
        // First page. initDialog has already shown the loading dialog, and this request cancels it
        // when it gets an answer or a network error.
        initData("0");
    }

    private void initListener() {
        adapter.setOnLongClickedListener(new CaseAdapter.OnLongClickedListener() {
            @Override
            public void longClicked(int position) {
                LogUtil.d("===长按案例===","====>第"+position);
                pst = position;
                deleteDialog.setDeleteId(list.get(position).getCaseId());
                deleteDialog.show();
            }
        });
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        myProgressDialog.show(StringConfig.loding);

        deleteDialog = new DeleteDialog2(this, StringConfig.deleteCase);
        // Passes the same category "2" that initData sends, together with the shared progress and
        // warn dialogs.
        deleteDialog.setTvDelText("2",myProgressDialog,warnDialog);
        deleteDialog.setTvDelClickedListener(new DeleteDialog2.TvDelClickedListener() {
            @Override
            public void delete(boolean isSucceed) {
                if(isSucceed){
                   // Removes the row at pst, the position saved by the long press that opened this
                   // dialog.
                   list.remove(pst);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    private void initData(final String lastId) {
        Map<String, String> map = new HashMap<>();
        map.put("category", "2");
        map.put("id", lastId);
        JwHttpUtil.post(this, myProgressDialog, "getcollectlist", true, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
                stopRefresh();
            }

            @Override
            public void stringCallBack(String response) {
                    myProgressDialog.cancel();
                    stopRefresh();
                LogUtil.d("==案例收藏==","===>"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other code leaves the list unchanged and shows no message; malformed
                    // JSON only prints a stack trace.
                    if (200 == jsonObject.optInt("code", -1)) {
                        // Id "0" marks a first-page load, so the old items are dropped only once
                        // the new page has arrived.
                        if ("0".equals(lastId)) {
                            list.clear();
                        }
                        // A 200 reply without "case_list" (nothing collected) is an empty page.
                        JSONArray jsonArray = jsonObject.optJSONArray("case_list");
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.optJSONObject(i);
                            CaseInfo info = new CaseInfo();
                             info.setCaseId(jo.optString("case_id"));
                             info.setType(jo.optString("type"));
                             info.setImageUrl(jo.optString("image_url"));
                             info.setTitle(jo.optString("title"));
                             info.setSummary(jo.optString("summary"));
                             info.setPicSize(jo.optString("pic_size"));
                             // The item's "id" (not "case_id") is what a footer pull sends back as
                             // the paging cursor.
                             info.setId(jo.optString("id"));
                             info.setCase_url(jo.optString("case_url",""));
                            list.add(info);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.collectionCaseActivityIvBack), this);

        mPtrGridView = (PullToRefreshStaggeredGridView) findViewById(R.id.collectionCasePullToRefresh);
        mPtrGridView.setMode(PullToRefreshBase.Mode.BOTH);
        ViewUtil.initPullToRefreshText(mPtrGridView);
        mGridView = mPtrGridView.getRefreshableView();
        ImageView ivEmpty = (ImageView) findViewById(R.id.emptyView);
        mGridView.setEmptyView(ivEmpty);
        //Set a listener to be invoked when the list should be refreshed.
        mPtrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                //判断刷新类型：
                if (refreshView.isHeaderShown() || list.isEmpty()) {
                    initData("0");
                } else {
                    initData(list.get(list.size()-1).getId());
                }
            }
        });
    }

    private void stopRefresh() {
        //停止刷新
        if (mPtrGridView.isRefreshing()) {
            mPtrGridView.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            mPtrGridView.onRefreshComplete();
                        }
                    }, 500);
        }
    }

}

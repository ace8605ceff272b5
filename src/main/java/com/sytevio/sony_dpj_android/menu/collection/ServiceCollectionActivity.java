/*
 * Lists the user's collected service providers in a pull-to-refresh list, loads them page by page
 * from "getcollectlist" with category "6", and removes one after a long press and confirmation in
 * the delete dialog. The long press reaches the activity through the adapter's own listener, while
 * the ListView's item long-click only consumes the event. The list field backs the adapter: a
 * lastId of "0" clears and reloads it, and the last item's id requests the next page. After each
 * successful reply the pull mode is recomputed from the page size and whether the list is empty.
 */
package com.sytevio.sony_dpj_android.menu.collection;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.old.ServiceNetwork;
import com.sytevio.sony_dpj_android.old.ServiceNetworkAdapter;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :服务收藏
 */
public class ServiceCollectionActivity extends BaseActivity2 {

    private PullToRefreshListView mListView;
    private List<ServiceNetwork.ServiceListBean> list;
    private ServiceNetworkAdapter adapter;
    /**
     * Position reported by the adapter's long-press listener. The delete callback removes this
     * index, so it has to still match the same row when the deletion succeeds.
     */
    private int pst;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    private DeleteDialog2 deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_collection);
        // initDialog touches no views, so it can run first here. initView must still come before
        // setAdapter because it assigns mListView.
        initDialog();
        initView();
        list = new ArrayList<>();
        adapter = new ServiceNetworkAdapter(list, this);
        mListView.setAdapter(adapter);
        initListener();
        initData("0");
    }

    private void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData("0");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends the last loaded item's id for the next page. An empty list falls
                // back to "0", which parseJson treats as a first page and clears.
                initData(list.isEmpty() ? "0" : list.get(list.size() - 1).getId());
            }
        });
        // The adapter passes the position of the pressed row. That index is kept in pst, and the
        // service id is given to the delete dialog as the record to remove.
        adapter.setItemLongClickedListener(new ServiceNetworkAdapter.ItemLongClickedListener() {
            @Override
            public void longClicked(int position) {
                LogUtil.d("===长按服务===", "====>第" + position);
                pst = position;
                deleteDialog.setDeleteId(list.get(position).getService_id());
                deleteDialog.show();
            }
        });
        // This listener does nothing but return true, so the ListView's own long-click is
        // consumed. Deletion is driven only by the adapter listener above.
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //长按由适配器处理，这里只消费事件
                return true;
            }
        });
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        myProgressDialog.show(StringConfig.loding);
        deleteDialog = new DeleteDialog2(this, StringConfig.deleteService);
        // "6" matches the service category sent in initData. The progress and warning dialogs are
        // shared with the delete request.
        deleteDialog.setTvDelText("6", myProgressDialog, warnDialog);
        deleteDialog.setTvDelClickedListener(new DeleteDialog2.TvDelClickedListener() {
            @Override
            public void delete(boolean isSucceed) {
                // On success the remembered row is removed locally. An emptied list then has
                // pulling disabled by setNoRefresh.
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
        LogUtil.d("===服务收藏===", "==========>id:" + lastId);
        Map<String, String> map = new HashMap<>();
        map.put("category", "6");//收藏分类(6服务商)
        map.put("id", lastId);//最后一条的ID
        // Both callbacks stop the refresh and cancel the spinner, so the indicator closes on
        // failure as well as on a reply.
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
        if (mListView.isRefreshing()) {
            // onRefreshComplete is posted 500 ms later, and only when a pull started this load.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 500);
        }
    }

    private void setNoRefresh() {
        // Nothing re-enables pulling after this except a new activity instance, since initData
        // runs only from onCreate and the pull listeners.
        if (list.size() == 0) {
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    private void parseJson(String response, String lastId) {
        LogUtil.d("===服务收藏===", "===>" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-numeric code reads as -1, and the server message is shown instead.
            if (200 == jsonObject.optInt("code", -1)) {
                if ("0".equals(lastId)) {
                    list.clear();
                }
                // A missing array counts as an empty page, so a first load with no services clears
                // the list and ends with pulling disabled.
                JSONArray jsonArray = jsonObject.optJSONArray("service_list");
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    ServiceNetwork.ServiceListBean bean = new ServiceNetwork.ServiceListBean();
                    // optString returns "" for absent keys, so no bean field is null.
                    bean.setService_id(jo.optString("service_id"));
                    bean.setName(jo.optString("name"));
                    bean.setTelephone(jo.optString("telephone"));
                    bean.setFax(jo.optString("fax"));
                    bean.setAddress(jo.optString("address"));
                    bean.setId(jo.optString("id"));
                    list.add(bean);
                }
                //判断ListView是否可以分页
                if ("0".equals(lastId) && jsonArray.length() < 10) {
                    //只显示刷新
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    //可以刷新和分页
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // The pull labels are applied again after the mode change above.
                ViewUtil.initPullToRefreshText(mListView);
                // Example: a first page of 4 services allows pull-down only. A first page of 10,
                // or any later page, allows both directions unless the list is empty.
                adapter.notifyDataSetChanged();
                setNoRefresh();
            } else {
                warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged. The list and pull mode are left unchanged, with no
            // warning.
            e.printStackTrace();
        }
    }

    private void initView() {
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.collectionServiceActivityIvBack), this);
        mListView = (PullToRefreshListView) findViewById(R.id.collectionServicePullToRefresh);
        ViewUtil.initPullToRefreshText(mListView);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        ImageView ivEmpty = (ImageView) findViewById(R.id.emptyView);
        // The empty view is set on the inner ListView rather than on the pull-to-refresh wrapper.
        mListView.getRefreshableView().setEmptyView(ivEmpty);
    }
}

/*
 * Shows a pull-to-refresh grid of apps loaded from the "getapplist" request, with a copy of the
 * last good response kept in the local database. onCreate gets the dialogs and the "Table_App"
 * table ready. onCreateView builds the list and adapter that parseJson later fills, then starts a
 * load through initData. A successful response is parsed and replaces the stored copy under page
 * "0". A network error reparses that stored copy without saving it again, and both paths end the
 * refresh spinner after a short delay.
 */
package com.sytevio.sony_dpj_android.home.tab_f.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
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

public class FragmentApp extends Fragment {

    private Context context;
    private PullToRefreshGridView mGridView;
    /**
     * Handed to AppAdapter, and parseJson clears and refills this same instance rather than
     * replacing it.
     */
    private List<AppInfo> list;
    private AppAdapter adapter;
    private MyDataBase db;
    private WarnDialog warnDialog;
    private MyProgressDialog myProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getContext();

        myProgressDialog = DialogUtil.createMyProgressDialog(context);
        warnDialog = DialogUtil.createWarnDialog(context);

        this.db = ((MyApplication) getContext().getApplicationContext()).db;
        // The table has to exist before netError reads the stored JSON from it.
        this.db.createTable("Table_App", "page", "json");
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download_app, container, false);
        initView(view);

        // The list and adapter are created before initData, because its callbacks fill the list
        // and notify the adapter.
        list = new ArrayList<AppInfo>();
        adapter = new AppAdapter(getContext(), list);
        mGridView.setAdapter(adapter);
        initData();

        mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mGridView.autoRefresh();
        return view;
    }


    private void initData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("device", "2");
        JwHttpUtil.post(getContext(), null, "getapplist", false, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                stopRefresh();
                // Reads the row stored under page "0", the same key that parseJson writes on
                // success.
                String jsonDb = db.getJson("Table_App", "page", "json", "0");
                // Passes false so the stored copy is not deleted and written back unchanged.
                parseJson(jsonDb, false);
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===下载APP===", "===>" + response);
                stopRefresh();
                parseJson(response, true);
            }
        });
    }

    private void stopRefresh() {
        // The 500 ms delay lets the spinner finish before onRefreshComplete is called, even when
        // the callback arrives at once.
        mGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGridView.onRefreshComplete();
            }
        }, 500);
    }

    private void parseJson(String response, boolean isSave) {
        // Clearing first means each load replaces the rows instead of adding to them.
        list.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing "code" gives -1, which fails the 200 check below, so nothing is added or
            // saved.
            int code = jsonObject.optInt("code", -1);
            if (200 == code) {
                JSONArray ja = jsonObject.optJSONArray("app_list");
                // A 200 response without "app_list" leaves the grid empty.
                for (int i = 0; ja != null && i < ja.length(); i++) {
                    // optString returns an empty string for a missing field, so entries with gaps
                    // still become grid items.
                    JSONObject jo = ja.optJSONObject(i);
                    AppInfo appInfo = new AppInfo();
                    appInfo.setApp_id(jo.optString("app_id"));
                    appInfo.setApp_url(jo.optString("app_url"));
                    appInfo.setImage_url(jo.optString("image_url"));
                    appInfo.setApp_name(jo.optString("app_name"));
                    appInfo.setSummary(jo.optString("summary"));
                    appInfo.setSize(jo.optString("size"));
                    appInfo.setDevice(jo.optInt("device"));
                    list.add(appInfo);
                }
                adapter.notifyDataSetChanged();

                if (isSave) {
                    // Deleting before saving leaves one stored row per table, always holding the
                    // latest good response.
                    db.deleteTabData("Table_App");
                    db.saveJson("Table_App", "page", "json", "0", response);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        mGridView = (PullToRefreshGridView) view.findViewById(R.id.downLoadAppGridView);
        mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        ViewUtil.initPullToRefreshText(mGridView);

        // A pull gesture sends the same request again, and the list is rebuilt in parseJson.
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                initData();
            }
        });
    }
}

/*
 * Shows a pull-to-refresh list of service outlets for one city, fetched by POST from
 * UrlUtils.SERVICE_NETWORK_LIST, along with a grid of four fixed cities and a picker screen; both
 * change varCityId. refreshData loads the first page with service_id "0" and replaces the list.
 * loadData appends the next page, keyed by the last row's service_id; both requests read varCityId
 * when the body is built. A city change goes through startLoadingAnimation, which puts the list
 * into its refreshing state so that the list's pull-down listener runs refreshData. FinishRefresh
 * closes the refresh header after a short pause and unlocks the city grid that refreshData locks.
 */
package com.sytevio.sony_dpj_android.menu.service_network;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sytevio.sony_dpj_android.BaseActivity;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.WrapHeightGridView;
import com.sytevio.sony_dpj_android.old.CityInfo;
import com.sytevio.sony_dpj_android.old.MyHotCityGridAdapter;
import com.sytevio.sony_dpj_android.old.ServiceNetwork;
import com.sytevio.sony_dpj_android.old.ServiceNetworkAdapter;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.UrlUtils;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Back, search and city-switch clicks all arrive through the single onClick below, which tells
 * them apart by view id.
 */
public class ServiceNetworkActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView service_network_listview;
    private ImageView service_network_return;
    private ImageView service_network_search;
    private LinearLayout service_network_exchange;
    /**
     * The same instance is handed to adapter, so every change to it must be followed by
     * adapter.notifyDataSetChanged(); refreshData replaces its contents and loadData appends to
     * them.
     */
    private List<ServiceNetwork.ServiceListBean> list;
    ServiceNetworkAdapter adapter;
    private Intent intent;
    /**
     * Last city name returned by MySelectCityActivity; it keeps its earlier value when a result
     * carries no extras, and onActivityResult compares it with the title before relabelling.
     */
    private String city;
    private TextView service_network_cityname;

    private WrapHeightGridView hotGridView;
    private MyHotCityGridAdapter hotCityGridAdapter;
    /**
     * Fixed entries built in initView; a grid click position indexes straight into this list to
     * get both the name and the id.
     */
    private List<CityInfo> hotcityList;
    private ImageView ivLoading;

    /**
     * 省份变化时，需要同时关联城市的id，如果是全国，则传“0”
     */
    private String varCityId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_network);

        // initView must run before refreshData, because the request callbacks use list, adapter,
        // ivLoading and hotGridView, which initView creates.
        initView();
        initListener();
        refreshData();

        MyApplication.exitList.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void refreshData() {
        //如果不是http开头，这里先初始化为http开头的一个错误地址
        if (!NetConfig.head.startsWith("http")) {
            NetConfig.head = "http://nopath/";
        }

        // Locks the city grid while the request runs; every branch of both callbacks executes
        // FinishRefresh, whose onPostExecute sets it back to true, so the city cannot be switched
        // mid-load.
        hotGridView.setCanTouch(false);

        // A fresh queue per request, stopped as the first step of either callback, so each queue
        // serves exactly one request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlUtils.SERVICE_NETWORK_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                requestQueue.stop();
                try {
                    ServiceNetwork serviceNetwork = new Gson().fromJson(s, ServiceNetwork.class);
                    // A missing or non-numeric code makes parseInt throw, and so does a body Gson
                    // cannot map; the catch below then only closes the refresh.
                    if (Integer.parseInt(serviceNetwork.getCode()) == 200) {
                        ivLoading.clearAnimation();
                        ivLoading.setVisibility(View.GONE);

                        new FinishRefresh().execute();

                        // First page: old rows are dropped before the new ones are added, so rows
                        // from the previous city are not kept after a switch.
                        list.clear();
                        list.addAll(serviceNetwork.getService_list());
                        adapter.notifyDataSetChanged();

                        checkIsBottom(serviceNetwork.getService_list().size());
                    } else {
                        Toast.makeText(getApplicationContext(), serviceNetwork.getMessage(), Toast.LENGTH_SHORT).show();
                        new FinishRefresh().execute();
                    }
                } catch (Exception e) {
                    new FinishRefresh().execute();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                ivLoading.clearAnimation();
                ivLoading.setVisibility(View.GONE);

                new FinishRefresh().execute();
                Log.d("ccw", "列表请求失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                map.put("ticket", SPUtil.getString(StringConfig.ticket));
                // service_id "0" asks for the first page, while loadData sends the last row's id
                // instead; varCityId is read when Volley builds the body, so the city current at
                // send time is used.
                map.put("service_id", "0");
                map.put("city_id", varCityId);

                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 判断listview是否滑动到底部，如果是设置mode只能下拉
     *
     * @param dataNum 本次返回的数据条数
     */
    private void checkIsBottom(int dataNum) {
        // 20 is treated as the page size. A page of 12 rows means the end was reached, so only
        // pull-down stays enabled; a page of exactly 20 keeps pull-up on for another load.
        if (dataNum < 20) {
            service_network_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            service_network_listview.setMode(PullToRefreshBase.Mode.BOTH);
        }

        ViewUtil.initPullToRefreshText(service_network_listview);
    }

    /**
     * Fetches the page after the last shown row and appends it; it leaves the pull mode and the
     * grid lock alone, and its caller closes the footer.
     */
    public void loadData() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlUtils.SERVICE_NETWORK_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                requestQueue.stop();
                try {
                    ServiceNetwork serviceNetwork = new Gson().fromJson(s, ServiceNetwork.class);
                    if (Integer.parseInt(serviceNetwork.getCode()) == 200) {
                        ivLoading.clearAnimation();
                        ivLoading.setVisibility(View.GONE);

                        list.addAll(serviceNetwork.getService_list());
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplication(), serviceNetwork.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                Log.d("ccw", "列表请求失败");
                ivLoading.clearAnimation();
                ivLoading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The last row's service_id is the cursor for the next page. This needs a
                // non-empty list, since get(-1) throws on an empty one, and it is read when the
                // body is built, so it reflects the list at send time.
                String mServiceId = list.get(list.size() - 1).getService_id();

                Map<String, String> map = new HashMap<String, String>();
                map.put("ticket", SPUtil.getString(StringConfig.ticket));
                map.put("service_id", mServiceId);
                map.put("city_id", varCityId);

                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void initListener() {
        service_network_return.setOnClickListener(this);
        service_network_search.setOnClickListener(this);
        service_network_exchange.setOnClickListener(this);
        // OnRefreshListener2 gives separate callbacks for the header (pull down) and the footer
        // (pull up).
        service_network_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadData();
                // The footer is closed about 300 ms after the request is queued, not when its
                // response arrives.
                new FinishRefresh().execute();
            }
        });
    }

    private void initView() {
        list = new ArrayList<>();
        adapter = new ServiceNetworkAdapter(list, this);
        service_network_listview = findViewById(R.id.service_network_listview);
        service_network_listview.setAdapter(adapter);
        service_network_return = findViewById(R.id.service_network_return);
        service_network_search = findViewById(R.id.service_network_search);
        service_network_exchange = findViewById(R.id.service_network_exchange);
        service_network_cityname = findViewById(R.id.service_network_cityname);

        //设置为可上拉可下拉
        service_network_listview.setMode(PullToRefreshBase.Mode.BOTH);
        service_network_listview.setAdapter(adapter);

        // getLoadingLayoutProxy(false, true) targets the footer (pull-up) labels; the (true,
        // false) calls below target the header.
        service_network_listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多");
        service_network_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载更多");
        service_network_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多数据");

        service_network_listview.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
        service_network_listview.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
        service_network_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据");

        hotGridView = findViewById(R.id.gridview_hot_city);
        hotCityGridAdapter = new MyHotCityGridAdapter(this);
        hotGridView.setAdapter(hotCityGridAdapter);
        hotcityList = new ArrayList<>();
        // Id "0" is the nationwide entry, matching the default of varCityId; the other ids are
        // sent unchanged as city_id.
        hotcityList.add(new CityInfo("0", "全国"));
        hotcityList.add(new CityInfo("194", "北京"));
        hotcityList.add(new CityInfo("100", "上海"));
        hotcityList.add(new CityInfo("281", "广州"));
        hotCityGridAdapter.setInfo(hotcityList);
        hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping position 2 highlights 上海, sets varCityId to "100", starts the
                // reload through cityChangedRefreshData and then retitles the page.
                hotCityGridAdapter.setCurrentCity(hotcityList.get(position).getCityName());
                varCityId = hotcityList.get(position).getCityID();

                cityChangedRefreshData(varCityId);

                service_network_cityname.setText(hotcityList.get(position).getCityName());
            }
        });

        // startLoadingAnimation uses ivLoading, so it may only run after this lookup.
        ivLoading = (ImageView) findViewById(R.id.loading_service_network);
        startLoadingAnimation();
    }

    /**
     * Used at startup and on each city change to start a header refresh in pull-down-only mode.
     */
    private void startLoadingAnimation() {
        //如果正在刷新，去结束下拉
        if (service_network_listview.isRefreshing()) {
            // FinishRefresh ends the current refresh only after its pause, while the steps below
            // run at once.
            new FinishRefresh().execute();
        }

        ivLoading.setVisibility(View.GONE);
        // Pull-up stays off until checkIsBottom sees the size of the new first page and decides
        // whether to turn it back on.
        service_network_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Enters the header refresh state from code, without a user pull.
        service_network_listview.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_network_return:
                this.finish();
                break;
            case R.id.service_network_search:
                intent = new Intent(this, ServiceNetworkSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.service_network_exchange:
                // Passes the current title as cityName and waits for a result with request code 0;
                // onActivityResult reads picked_city and city_id back.
                intent = new Intent(this, MySelectCityActivity.class);
                intent.putExtra("cityName", service_network_cityname.getText().toString().trim());
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            city = data.getExtras().getString("picked_city");
            varCityId = data.getExtras().getString("city_id");
            hotCityGridAdapter.setCurrentCity(city);
            cityChangedRefreshData(varCityId);
        } catch (Exception e) {
        }
        // The title changes only for a non-empty name that differs from the one shown, for example
        // picking 上海 while 全国 is displayed.
        if (city != null && !"".equals(city) && !city.equals(service_network_cityname.getText().toString().trim())) {
            service_network_cityname.setText(city);
        }
    }

    /**
     * 城市变化时，重新获取数据
     * @param cityId 选中的城市id
     */
    private void cityChangedRefreshData(String cityId) {
        startLoadingAnimation();
    }

    /**
     * Delays the end of a refresh by sleeping 300 ms on a background thread, then finishes on the
     * main thread, where view calls are allowed.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes whichever header or footer is refreshing, then unlocks the grid that
            // refreshData locked.
            service_network_listview.onRefreshComplete();
            hotGridView.setCanTouch(true);
        }
    }

}

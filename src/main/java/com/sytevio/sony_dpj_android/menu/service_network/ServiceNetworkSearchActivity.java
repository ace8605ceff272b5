/*
 * Searches service outlets by keyword and shows a list of past searches. The keyboard's search
 * action or a tap on a history entry calls initData, which hides the history panel and the
 * keyboard, shows a loading dialog and POSTs the keyword to UrlUtils.SEARCH_SERVICE; a reply code
 * of 200 replaces the result list. History is requested once from initView through JwHttpUtil when
 * a value is stored under StringConfig.ticket. parseHistoryJson parses that reply, and the panel
 * appears only once entries arrive. The clear button empties the history locally and asks the
 * server to delete it.
 */
package com.sytevio.sony_dpj_android.menu.service_network;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sytevio.sony_dpj_android.BaseActivityKeyBoard;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.home.main.HistoryAdapter;
import com.sytevio.sony_dpj_android.home.main.SearchHistoryEntity;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.sytevio.sony_dpj_android.old.ServiceNetwork;
import com.sytevio.sony_dpj_android.old.ServiceNetworkAdapter;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.StringUtil;
import com.sytevio.sony_dpj_android.utils.UrlUtils;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务网点搜索页面
 */

public class ServiceNetworkSearchActivity extends BaseActivityKeyBoard {
    /**
     * Shared with adapter; only initData changes it, by clearing it and then adding the new
     * results.
     */
    private List<ServiceNetwork.ServiceListBean> list;
    private LoadingDialog loadingDialog;
    ServiceNetworkAdapter adapter;
    private ListView search_list;
    private TextView quxiao;
    private EditText autoText;

    private RelativeLayout rlHosMain;
    private StickyListHeadersListView hisListView;
    /**
     * Shared with historyAdapter; parseHistoryJson refills it and clearHistory empties it.
     */
    private List<SearchHistoryEntity> historyList;
    private HistoryAdapter historyAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // initView starts the history request, and initDialog creates loadingDialog, which
        // initData needs; initData runs only from user actions after onCreate returns.
        initView();
        initListener();
        initDialog();

        MyApplication.exitList.add(this);
    }

    private void initDialog() {
        loadingDialog = new LoadingDialog(this);
    }

    private void initListener() {
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        autoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Returning true consumes the keyboard's search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    initData();
                    flag = true;
                }
                return flag;
            }
        });
    }

    //隐藏软键盘
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and the check keeps the hide call from throwing in
        // that case.
        if (imm != null) {
            imm.hideSoftInputFromWindow(autoText.getWindowToken(),0);
        }
    }

    private void initData() {
        //如果不是http开头，这里先初始化为http开头的一个错误地址
        if (!NetConfig.head.startsWith("http")) {
            NetConfig.head = "http://nopath/";
        }
        // The history panel is hidden on every search so the results take its place; only
        // parseHistoryJson makes it visible again.
        rlHosMain.setVisibility(View.INVISIBLE);
        hideSoftKeyBoard();
        loadingDialog.show();
        // Trimmed and captured before the request is queued, so edits made while it runs do not
        // change what is sent; an empty box sends an empty keyword.
        final String keyword = autoText.getText().toString().trim();
        // A fresh queue per search, built on the application context and stopped in whichever
        // callback runs.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplication());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlUtils.SEARCH_SERVICE, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                requestQueue.stop();
                // As on the list page, a non-JSON body or a non-numeric code is caught and the
                // results stay as they were. The dialog is dismissed first.
                loadingDialog.dismiss();
                try {
                    ServiceNetwork serviceNetwork = new Gson().fromJson(s, ServiceNetwork.class);
                    if (Integer.parseInt(serviceNetwork.getCode()) == 200) {
                        // A successful search replaces the previous results entirely; a non-200
                        // code only shows the server's message and leaves them in place.
                        list.clear();
                        list.addAll(serviceNetwork.getService_list());
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(),serviceNetwork.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                // The dialog is dismissed on network failure as well, so it closes after either
                // callback.
                loadingDialog.dismiss();
                Log.d("ccw", "列表请求失败");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String,String>();
                map.put("ticket", SPUtil.getString(StringConfig.ticket));
                map.put("keyword", keyword);
                // city_id "0" searches all cities, whatever city the list page had selected.
                map.put("city_id", "0");
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    private void initView() {
        list = new ArrayList<>();
        adapter = new ServiceNetworkAdapter(list, this);
        quxiao = findViewById(R.id.search_network_cancel);
        search_list = findViewById(R.id.search_network_list);
        search_list.setAdapter(adapter);
        autoText = findViewById(R.id.search_network_editview);


        //搜索历史
        rlHosMain = findViewById(R.id.searchNetworkHistoryRlMain);
        // Stays hidden until parseHistoryJson finds a keyword_list in a reply whose code is 200.
        rlHosMain.setVisibility(View.INVISIBLE);
        hisListView = findViewById(R.id.searchNetworkHistoryStickyList);
        historyList = new ArrayList<>();
        historyAdapter = new HistoryAdapter(this, historyList);
        hisListView.setAdapter(historyAdapter);
        // Started before the listeners below are set; its reply fills historyList through
        // parseHistoryJson.
        initHistoryData();
        hisListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //滑动搜索历史时收起键盘
                hideSoftKeyBoard();
                // Returning false lets the list still scroll and handle taps after the keyboard is
                // hidden.
                return false;
            }
        });
        hisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //用选中的历史关键字重新搜索
                autoText.setText(historyList.get(position).getKeyword());
                // initData reads the keyword from autoText, so setText must come first.
                initData();
            }

        });

        //搜索历史清除按钮
        findViewById(R.id.searchNetworkHistoryTvClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
    }

    /**
     * 清除历史
     */
    private void clearHistory() {
        // Local entries are removed at once, before the server replies; a failed delete is only
        // logged and the local list stays empty.
        historyList.clear();
        historyAdapter.notifyDataSetChanged();

        JwHttpUtil.post("deletesearchhistory", true, new HashMap<String, String>(), new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                LogUtil.d("===清除历史===", "========>失败");
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===清除历史===", "========>" + response);
            }

        });
    }

    /**
     * 初始化历史搜索数据(服务网点)
     */
    private void initHistoryData() {
        // History is requested only when SPUtil holds a value under StringConfig.ticket that
        // StringUtil.isNull does not reject; otherwise the panel stays hidden.
        if (!StringUtil.isNull(SPUtil.getString(StringConfig.ticket))) {
            JwHttpUtil.post("getsearchhistory", true, new HashMap<String, String>(), new JwHttpUtil.JwHttpCallBack() {
                @Override
                public void netError() {
                    LogUtil.d("===历史===", "=====>失败");
                }

                @Override
                public void stringCallBack(String response) {
                    LogUtil.d("===历史===", "=====>" + response);
                    parseHistoryJson(response);
                }
            });
        }
    }

    /**
     * Rebuilds historyList from a reply such as {"code":200,"keyword_list":[{"keyword":"a"}]},
     * which yields one entry and shows the panel. A missing code reads as 0 through optInt, and a
     * reply without keyword_list leaves the list empty and the panel as it was.
     */
    private void parseHistoryJson(String json){
        historyList.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("code");
            if (200 == code) {
                if (jsonObject.has("keyword_list")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("keyword_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        SearchHistoryEntity historyEntity = new SearchHistoryEntity();
                        // getString throws JSONException when an entry lacks keyword; the catch
                        // then ends the loop, keeping the entries added so far but skipping the
                        // panel and adapter updates below.
                        historyEntity.setKeyword(jo.getString("keyword"));
                        historyList.add(historyEntity);
                    }
                    // The panel is shown even for an empty keyword_list, because only the presence
                    // of the key is checked.
                    rlHosMain.setVisibility(View.VISIBLE);
                    historyAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

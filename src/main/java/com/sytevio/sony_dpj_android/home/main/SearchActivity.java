/*
 * Search screen: the user types a keyword, and on the keyboard's search action or on tapping a
 * past keyword, initData posts that keyword, the login ticket and the launching intent's category.
 * It flattens the grouped reply into allList, which SerachListAdapter shows under sticky category
 * headers. Tapping a result opens the detail screen chosen by that row's category name. A second
 * panel lists past keywords fetched when a ticket is stored; it is hidden whenever a search
 * starts, and the clear link empties it locally and asks the server to delete them. allList is
 * shared by the parser, the adapter and the click listener, so a tapped position indexes the same
 * rows that are drawn.
 */
package com.sytevio.sony_dpj_android.home.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sytevio.sony_dpj_android.BaseActivityKeyBoard;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.OverTextView;
import com.sytevio.sony_dpj_android.home.tab_b.NewsDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_c.CaseDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_d.ProductDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_e.ActivityDetailActivity;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.sytevio.sony_dpj_android.old.SearchResult;
import com.sytevio.sony_dpj_android.old.UrlHandler;
import com.sytevio.sony_dpj_android.old.VolleyHandler;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.StringUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivityKeyBoard {
    private SerachListAdapter adapter;
    private EditText mEditKey;
    private OverTextView btnCancel;
    private LoadingDialog loadingDialog;
    private VolleyHandler mVolleyHandler;

    private List<SearchResult> newsList;
    private List<SearchResult> caseList;
    /**
     * Flat result rows in server order, group after group. It is created once in initUI, cleared
     * in place per search, never reassigned, and handed to the adapter by reference, so rows
     * appended here appear after the next setData.
     */
    private List<SearchResult> allList;
    private StickyListHeadersListView mListView;
    /**
     * Section filter read from the intent extra "category", 0 when absent; values 1 to 4 pick the
     * hint text in initUI, and the number is sent unchanged as the request's category parameter.
     */
    private int category = 0;
    private StickyListHeadersListView hisListView;
    /**
     * Shared by reference with HistoryAdapter; parseHistoryJson and clearHistory only clear and
     * refill it in place, so the adapter keeps seeing the same list.
     */
    private List<SearchHistoryEntity> historyList;
    private HistoryAdapter historyAdapter;
    private RelativeLayout hisRlMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);

        category = getIntent().getIntExtra("category", 0);

        // initUI must run first because it creates allList, the adapters and the views that
        // initData and the listeners use.
        initUI();
        initDialog();

        // Registers this activity in the application-wide exitList.
        MyApplication.exitList.add(this);

    }

    private void initDialog() {
        
        loadingDialog = new LoadingDialog(this);

    }

    /**
     * 网络请求数据
     */
    private void initData() {
        // Hides the history panel so the result list behind it is visible once a search starts.
        hisRlMain.setVisibility(View.INVISIBLE);
        final String key = mEditKey.getText().toString().trim();
        // Clearing and rebinding before the request means an empty keyword still leaves an empty
        // result list.
        allList.clear();
        initListData(key);
        hideSoftKeyBoard();

        // A keyword that is empty after trimming sends no request and leaves the list empty.
        if (!key.equals("")) {
            loadingDialog.show();

            UrlHandler url = new UrlHandler("getsearchtype");
            url.setParameter("ticket", SPUtil.getString(StringConfig.ticket));
            url.setParameter("keyword", key);
            // The int field is sent as text, e.g. 0 becomes "0".
            url.setParameter("category", category + "");

            // A new handler is made per search; the earlier search's request is cancelled first,
            // so a late response of it cannot append to allList.
            if (mVolleyHandler != null) {
                mVolleyHandler.cancel();
            }
            mVolleyHandler = new VolleyHandler(this);
            mVolleyHandler.setHttpMethod(Request.Method.POST);
            mVolleyHandler.doStringRequest(url);
            mVolleyHandler.setOnHttpResponseListener(new VolleyHandler.OnHttpResponseListener() {
                @Override
                public void onResponse(String httpTaskResult) {
                    LogUtil.d("===搜索===","======>json:"+httpTaskResult);
                    loadingDialog.dismiss();

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(httpTaskResult);

                        // getString throws JSONException when code or message is missing, which
                        // lands in the catch below and shows the service error toast.
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        // code is compared as the string "200"; any other value shows the server's
                        // message and leaves the list empty.
                        if (code.equals("200")) {

                            Log.v("getsearchtype", httpTaskResult);

                            newsList = new ArrayList<SearchResult>();
                            caseList = new ArrayList<SearchResult>();

                            // search_list is read as a string and parsed again; each element is
                            // one category group with category, category_name and list.
                            JSONArray searchArray = new JSONArray(jsonObject.getString("search_list"));
                            for (int i = 0; i < searchArray.length(); i++) {
                                List<SearchResult> tempList = new ArrayList<>();

                                JSONObject temp = searchArray.getJSONObject(i);

                                // This local String shadows the int field; it is the group's id,
                                // copied into every row and later parsed as a number by the
                                // adapter's getHeaderId.
                                String category = temp.getString("category");
                                String categoryName = temp.getString("category_name");
                                JSONArray itemArray = new JSONArray(temp.getString("list"));
                                for (int j = 0; j < itemArray.length(); j++) {
                                    JSONObject tempBean = itemArray.getJSONObject(j);
                                    SearchResult tmpResult = new SearchResult();
                                    tmpResult.setTitle(tempBean.getString("title"));
                                    tmpResult.setCategory(category);
                                    tmpResult.setCategoryName(categoryName);
                                    tmpResult.setSummary(tempBean.getString("summary"));
                                    tmpResult.setId(tempBean.getString("id"));

                                    tempList.add(tmpResult);

                                    // Every row goes into allList whatever its category, so
                                    // product and activity groups are shown too; tempList only
                                    // feeds newsList and caseList.
                                    allList.add(tmpResult);
                                }
                                if (categoryName.equals("新闻")) {
                                    newsList = tempList;

                                } else if (categoryName.equals("案例")) {
                                    caseList = tempList;
                                }

                                // Rebinds after each group, so the list grows group by group:
                                // replies with groups of 3 and 2 rows give a count of 3, then 5.
                                initListData(key);


                            }
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), StringConfig.serviceError, Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error only the dialog is dismissed and the error logged; the
                    // list stays empty because it was cleared before the request.
                    loadingDialog.dismiss();
                    String error = volleyError.toString();

                    Log.v("getsearchtype", error);

                }
            });

        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService may return null, so hiding is skipped rather than failing.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditKey.getWindowToken(), 0);
        }
    }


    /**
     * Sets the key before the data, so the rows that setData redraws already highlight the new
     * keyword.
     */
    private void initListData(String key) {
        adapter.setKey(key);
//        全部
        adapter.setData(allList);
    }

    private void initUI() {
        allList = new ArrayList<SearchResult>();

        hisRlMain = (RelativeLayout) findViewById(R.id.searchHistoryRlMain);
        hisRlMain.setVisibility(View.INVISIBLE);



        mEditKey = (EditText) findViewById(R.id.search_editview_search);
        switch (category) {
            case 1:
                mEditKey.setHint("搜索新闻");
                break;
            case 2:
                mEditKey.setHint("搜索案例");
                break;
            case 3:
                mEditKey.setHint("搜索产品");
                break;
            case 4:
                mEditKey.setHint("搜索活动");
                break;
            default:
                mEditKey.setHint("搜索");
                break;
        }

        btnCancel = (OverTextView) findViewById(R.id.search_text_cancel);

        mListView = (StickyListHeadersListView) findViewById(R.id.search_headerlist);
        mListView.setDividerHeight(0);
        adapter = new SerachListAdapter(SearchActivity.this);
        mListView.setAdapter(adapter);


        // Adds an overscroll bounce to the result list.
        OverScrollDecoratorHelper.setUpOverScroll(mListView);

        //        点击事件
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEditKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search; returning false for other actions
                // leaves the default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    initData();
                    return true;
                }

                return false;
            }
        });

        mEditKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mListView.setOnItemClickListener(listener);

        hisListView = (StickyListHeadersListView) findViewById(R.id.searchHistoryStickyList);
        historyList = new ArrayList<>();
        historyAdapter = new HistoryAdapter(this, historyList);
        hisListView.setAdapter(historyAdapter);
        initHistoryData();

        hisListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyBoard();
                // Returning false lets the history list still scroll and receive item clicks after
                // the keyboard is hidden.
                return false;
            }
        });
        hisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped keyword is written into the edit box first, because initData reads
                // the keyword from there.
                mEditKey.setText(historyList.get(position).getKeyword());
                initData();
            }
        });

        findViewById(R.id.searchHistoryTvClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
    }

    private void clearHistory() {
        // The local list is emptied before the server replies, and a failed delete is only logged,
        // so the panel stays empty even then.
        historyList.clear();
        historyAdapter.notifyDataSetChanged();
        Map<String, String> map = new HashMap<>();

        JwHttpUtil.post("deletesearchhistory", true, map, new JwHttpUtil.JwHttpCallBack() {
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

    @Override
    protected void onResume() {
        super.onResume();

    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideSoftKeyBoard();
            // The position indexes allList, the same list bound to the adapter. The category name
            // picks the screen and extra key, e.g. "产品" opens ProductDetailActivity with
            // "productId"; any other name only hides the keyboard.
            SearchResult tmp = allList.get(position);
            if (tmp.getCategoryName().equals("新闻")) {
                Intent intent = new Intent(SearchActivity.this, NewsDetailActivity.class);
                intent.putExtra("newsID", tmp.getId() + "");
                startActivity(intent);
            } else if (tmp.getCategoryName().equals("案例")) {
                Intent intent = new Intent(SearchActivity.this, CaseDetailActivity.class);
                intent.putExtra("caseID", tmp.getId() + "");
                startActivity(intent);
            } else if (tmp.getCategoryName().equals("产品")) {
                Intent intent = new Intent(SearchActivity.this, ProductDetailActivity.class);
                intent.putExtra("productId", tmp.getId() + "");
                startActivity(intent);
            } else if (tmp.getCategoryName().equals("活动")) {
                Intent intent = new Intent(SearchActivity.this, ActivityDetailActivity.class);
                intent.putExtra(StringConfig.activityId, tmp.getId() + "");
                startActivity(intent);
            }
        }
    };

    private void initHistoryData() {
        // With no stored ticket no request is sent and the history panel stays invisible.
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

    private void parseHistoryJson(String response) {
        // Clearing first keeps a repeated parse from duplicating keywords.
        historyList.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt yields 0 when code is missing or not numeric, so such a reply, or one without
            // keyword_list, leaves the list empty and the panel hidden.
            if (200 == jsonObject.optInt("code")) {
                if (jsonObject.has("keyword_list")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("keyword_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        SearchHistoryEntity historyEntity = new SearchHistoryEntity();
                        // A missing keyword throws; the loop stops, the entries read so far stay
                        // in the list, but the panel is not shown and the adapter not notified.
                        historyEntity.setKeyword(jo.getString("keyword"));
                        historyList.add(historyEntity);
                    }
                    hisRlMain.setVisibility(View.VISIBLE);
                    historyAdapter.notifyDataSetChanged();


                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化状态栏高度
     */
    private void initStateBarHeight() {
        TextView tvState = (TextView) findViewById(R.id.searchActivityTvState);
        ViewUtil.setStateBarHeight(tvState);
    }
}

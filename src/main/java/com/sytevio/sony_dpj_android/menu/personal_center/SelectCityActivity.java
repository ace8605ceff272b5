/*
 * Lets the user pick a city from a full list grouped by pinyin first letter, from a hot-city grid
 * in the list header, or from a keyword search, and returns the choice to the calling screen.
 * onCreate shows a loading dialog and initData posts the city-list request. FinishLoading parses
 * the response on a worker thread, either reusing the database copy when the server's updateTime
 * matches the stored version or replacing it, and then sorts and groups the cities before
 * initListData hands them to the adapters. Every pick goes through backToNetService, which uses
 * the shared flag field to decide when the screen may close.
 */
package com.sytevio.sony_dpj_android.menu.personal_center;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sytevio.sony_dpj_android.BaseActivity;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.SideLetterBar;
import com.sytevio.sony_dpj_android.custom_view.WrapHeightGridView;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.menu.service_network.SearchListAdapter;
import com.sytevio.sony_dpj_android.old.CityInfo;
import com.sytevio.sony_dpj_android.old.CityResult;
import com.sytevio.sony_dpj_android.old.MyHotCityGridAdapter;
import com.sytevio.sony_dpj_android.old.SelectCityListAdapter;
import com.sytevio.sony_dpj_android.old.UrlHandler;
import com.sytevio.sony_dpj_android.old.VersionInfo;
import com.sytevio.sony_dpj_android.old.VolleyHandler;
import com.sytevio.sony_dpj_android.utils.CharacterParser;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.PinyinComparator;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市页面
 */
public class SelectCityActivity extends BaseActivity {
    /**
     * Header row holding the hot-city grid; it is added to mListView as position 0, which is why
     * item positions of the main list are shifted by one.
     */
    private View viewHeader;
    private WrapHeightGridView gridView;
    private MyHotCityGridAdapter hotCityGridAdapter;
    private StickyListHeadersListView mListView;
    private SelectCityListAdapter adapter;
    private SideLetterBar mSideBar;
    private TextView txtOverlay;
    /**
     * Overlay that shows search results on top of the main list; it is made visible on each search
     * and hidden again when the search field becomes empty.
     */
    private RelativeLayout rlMatchLayout;
    private ListView matchListView;
    private SearchListAdapter searchListAdapter;
    private ImageView imgSearch;
    /**
     * 当前选择的城市
     */
    private String cityName = "";
    /**
     * 中文字母转拼音
     */
    private CharacterParser characterParser;
    /**
     * 根据拼音进行ASCII排序
     */
    private PinyinComparator pinyinComparator;
    /**
     * 城市数据
     */
    private List<CityInfo> cityList;
    /**
     * 搜索结果城市数据
     */
    private List<CityInfo> searchList;
    /**
     * 热门城市
     */
    private List<CityInfo> hotCityList;
    /**
     * 最终城市数据
     */
    private List<CityResult> cityResultList;
    /**
     * 用于加载头部布局
     */
    private LayoutInflater inflater;
    /**
     * Assigned at the end of onCreate, after the views are set up.
     */
    private Context context;
    private VolleyHandler mVolleyHandler;
    /**
     * Application database that caches the city rows and the stored "VersionAllCity" version
     * string compared against the server's updateTime.
     */
    private MyDataBase db;
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    /**
     * Set to 1 only after a successful city submission; the warn dialog's OK handler checks it so
     * that only that confirmation closes the screen, and resets it to 0.
     */
    private int flag = 0;
    /**
     * ID returned with the picked city under the "cityId" extra; it stays empty until a city is
     * chosen.
     */
    private String cityId = "";

    /**
     * Order matters: initDialog runs first because the network callbacks use both dialogs, and
     * initData must precede initUI because initHeaderView inflates through the inflater that
     * initData assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_select_city);
        initDialog();
        initData();
        initUI();

        // cityName is read only after the request is sent, but it is used later: in
        // backToNetService and when the hot-city grid is filled after the asynchronous response.
        // Bundle.getString returns null when the key is absent, and null does not equal "", so the
        // submit path is taken.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            cityName = bundle.getString("cityName");
        }
        context = this;
        MyApplication.exitList.add(this);
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        // The loading dialog stays up until initHotCityData cancels it after a successful load, or
        // until an error or parse failure closes it.
        myProgressDialog.show(StringConfig.loding);

        warnDialog.setOnBtnSureClickedListener(new WarnDialog.OnBtnSureCallBack() {
            @Override
            public void btnSureClicked() {
                // Every warn dialog in this screen shares this listener, so without the flag check
                // an error message's OK would also close the screen.
                if (flag == 1) {
                    backToPersonalActivity();
                    flag = 0;
                }
            }
        });
    }

    /**
     * 初始化头部视图
     */
    private void initHeaderView() {
        viewHeader = inflater.inflate(R.layout.view_select_city_list_header, null);
        // 初始化热门城市列表
        gridView = (WrapHeightGridView) viewHeader
                .findViewById(R.id.gridview_hot_city);
        hotCityGridAdapter = new MyHotCityGridAdapter(this);
        gridView.setAdapter(hotCityGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // hotCityList is filled by parseJson before the grid adapter receives any items,
                // so grid positions index straight into it.
                backToNetService(hotCityList.get(position).getCityName(), hotCityList.get(position).getCityID());
            }
        });
    }

    /**
     * Two paths, depending on whether a current city was passed in. If cityName is still "", the
     * picked city is stored and returned at once. Otherwise the fields are updated, city_id is
     * POSTed to submitcity, and the screen closes only after the user confirms the success dialog,
     * via flag and backToPersonalActivity.
     */
    private void backToNetService(String cityName, String cityId) {
        if ("".equals(SelectCityActivity.this.cityName)) {
            SelectCityActivity.this.cityName = cityName;
            SelectCityActivity.this.cityId = cityId;
            backToPersonalActivity();
        } else {
            SelectCityActivity.this.cityName = cityName;
            SelectCityActivity.this.cityId = cityId;

            myProgressDialog.show(StringConfig.updateCity);
            Map<String, String> map = new HashMap<>();
            map.put("city_id", cityId);
            JwHttpUtil.post(this, myProgressDialog, "submitcity", true, map, new JwHttpUtil.JwHttpCallBack() {
                @Override
                public void netError() {
                    myProgressDialog.cancel();
                    warnDialog.show(StringConfig.netError);
                }

                @Override
                public void stringCallBack(String response) {
                    myProgressDialog.cancel();

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Examples: {"code":200,"is_success":0} sets flag and shows the success
                        // text with the city name appended;
                        // {"code":200,"is_success":1,"message":"m"} shows "m". A response without
                        // code defaults to -1 and also shows its message.
                        if (200 == jsonObject.optInt("code", -1)) {
                            if (jsonObject.optInt("is_success", -1) == 0) {
                                flag = 1;
                                // cityName here is the method parameter, which holds the same
                                // value just copied into the field.
                                warnDialog.show(StringConfig.updateCitySucceed + cityName);
                            } else {
                                warnDialog.show(jsonObject.optString("message"));
                            }
                        } else {
                            warnDialog.show(jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON only logs; the progress dialog was
                        // already cancelled above, and no message is shown.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns the picked city under the "picked_city" and "cityId" extras, then closes. Result
     * code 0 equals Activity.RESULT_CANCELED, so the caller must read the extras rather than test
     * for RESULT_OK.
     */
    private void backToPersonalActivity() {
        Intent intent = new Intent();
        intent.putExtra("picked_city", cityName);
        intent.putExtra("cityId", cityId);
        setResult(0, intent);
        finish();
    }

    private void initUI() {
        mListView = (StickyListHeadersListView) findViewById(R.id.select_city_headerlist);
        // 设置分组线的高度
        mListView.setDividerHeight(1);

        // 加HeadView（要在setAdapter之前）
        initHeaderView();
        mListView.addHeaderView(viewHeader);

        // The list starts empty. parseJson later replaces cityResultList with a new list, which is
        // why initListData passes it to the adapter again.
        cityResultList = new ArrayList<>();
        adapter = new SelectCityListAdapter(this);
        adapter.setData(cityResultList);
        mListView.setAdapter(adapter);
        OverScrollDecoratorHelper.setUpOverScroll(mListView);

        // 设置右侧SideBar触摸监听
        mSideBar = (SideLetterBar) findViewById(R.id.select_city_sidebar);
        txtOverlay = (TextView) findViewById(R.id.select_city_text_letter_overlay);
        txtOverlay.setTypeface(MyApplication.TEXT_TYPE);
        mSideBar.setOverlay(txtOverlay);// LetterView动态显示被选中字母
        mSideBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {

            @Override
            public void onLetterChanged(String letter) {
                // 该字母首次出现的位置，+1 跳过头部视图
                if ("A".equals(letter) || adapter.getPositionByChar(letter) != 0) {
                    mListView.setSelection(adapter.getPositionByChar(letter) + 1);
                }
            }
        });

        View tv_return = findViewById(R.id.select_city_return);
        tv_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing here sets no result, so the caller gets no picked_city extra.
                finish();
            }
        });

        // 列表点击响应
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the header, so position p maps to cityResultList.get(p - 1). For
                // example, tapping row 3 picks the entry at index 2. Header taps and null entries
                // are ignored.
                if (cityResultList != null && position > 0) {
                    if (null != cityResultList && cityResultList.size() > 0) {
                        if (null == cityResultList.get(position - 1)) {
                            return;
                        }
                    } else {
                        return;
                    }

                    backToNetService(cityResultList.get(position - 1).getCityInfo().getCityName()
                            , cityResultList.get(position - 1).getCityInfo().getCityID());
                }
            }
        });

        // 搜索城市布局视图
        initSearchCityLayout();

        // 固定部分的搜索按钮
        imgSearch = (ImageView) findViewById(R.id.select_city_sidebar_image_search);
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSelection(0) scrolls back to the header row at the top, where the hot-city
                // grid is.
                mListView.setSelection(0);
            }
        });
    }

    /**
     * 初始化搜索城市布局视图
     */
    private void initSearchCityLayout() {
        rlMatchLayout = (RelativeLayout) findViewById(R.id.mySelectCityActivityMatchLayout);
        matchListView = (ListView) findViewById(R.id.mySelectCityActivityMatchListView);

        final EditText etSearch = (EditText) findViewById(R.id.select_city_et_search);
        ImageView ivSearch = (ImageView) findViewById(R.id.select_city_btn_search);

        // 初始化搜索列表结果
        searchList = new ArrayList<>();
        searchListAdapter = new SearchListAdapter(this, searchList);
        matchListView.setAdapter(searchListAdapter);
        // 初始化搜索结果简单的监听回调
        initSearchListItemClickedListener();

        // 搜索按钮监听
        ivSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input that is blank after trimming is ignored by the button, so the results
                // overlay never opens empty from here.
                if (!"".equals(etSearch.getText().toString().trim())) {
                    toSearch(etSearch.getText().toString().trim());

                    // The overlay is shown immediately; its contents appear only when the toSearch
                    // response arrives, and until then it keeps the previous results.
                    rlMatchLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // 搜索键盘事件
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toSearch(etSearch.getText().toString().trim());

                    rlMatchLayout.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
        });

        // 监听搜索栏内容
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field hides the overlay but keeps searchList, so the old results
                // reappear on the next search until the new response replaces them.
                if (0 == s.length()) {
                    if (rlMatchLayout.getVisibility() == View.VISIBLE) {
                        rlMatchLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 初始化搜索结果简单的监听回调
     */
    private void initSearchListItemClickedListener() {
        matchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The match list has no header, so position indexes searchList directly.
                backToNetService(searchList.get(position).getCityName(), searchList.get(position).getCityID());
            }
        });
    }

    /**
     * POSTs the keyword to searchcity. On code 200 the shared searchList is refilled in place with
     * name/ID pairs. Network errors and other codes leave the previous results as they were.
     */
    private void toSearch(String searchName) {
        Map<String, String> map = new HashMap<>();
        map.put("keyword", searchName);
        JwHttpUtil.post("searchcity", map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {

            }

            @Override
            public void stringCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optInt("code") == 200) {
                        // 清空搜索list集合
                        searchList.clear();

                        JSONArray jsonArray = jsonObject.optJSONArray("city_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.optJSONObject(i);

                            CityInfo cityInfo = new CityInfo();
                            cityInfo.setCityName(jo.optString("city_name"));
                            cityInfo.setCityID(jo.optString("city_id"));

                            searchList.add(cityInfo);
                        }
                        searchListAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化热门城市数据
     */
    private void initHotCityData() {
        CityInfo mHotCityListBean = new CityInfo();
        mHotCityListBean.setCityID("0");
        mHotCityListBean.setCityName("全国");

        // The grid gets the hot cities and the current city name. Cancelling the progress dialog
        // here marks the end of a successful load.
        hotCityGridAdapter.setInfo(hotCityList);
        hotCityGridAdapter.setCurrentCity(cityName);
        myProgressDialog.cancel();
    }

    /**
     * Runs on the UI thread from FinishLoading.onPostExecute, after parseJson has built both
     * lists.
     */
    private void initListData() {
        // 设置全部城市数据
        adapter.setData(cityResultList);
        initHotCityData();
    }

    /**
     * 将城市数据转换为带首字母的排序数据
     */
    private List<CityResult> filledData() {
        // Wraps each CityInfo in a CityResult keyed by the first letter of its pinyin spelling.
        // For example, a spelling beginning "b" gives "B", while one beginning with a digit or
        // symbol fails the [A-Z] test and is filed under "#". Order follows cityList; sorting
        // happens in parseJson.
        List<CityResult> mSortList = new ArrayList<>();

        for (int i = 0; i < cityList.size(); i++) {
            CityInfo cityInfo = cityList.get(i);
            CityResult sortModel = new CityResult();
            sortModel.setName(cityInfo.getCityName());
            sortModel.setCityInfo(cityInfo);
            // 汉字转换成拼音
            String sortString = characterParser.getSelling(cityInfo.getCityName()).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setFirstLetters(sortString.toUpperCase());
            } else {
                sortModel.setFirstLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    private void initData() {

        db = ((MyApplication) getApplicationContext()).db;
        inflater = LayoutInflater.from(this);

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        // The list request always sends updateTime "0". Whether the cache is reused is decided
        // afterwards by comparing the server's updateTime with the stored version in parseJson.
        UrlHandler url = new UrlHandler("getcitylist");
        url.setParameter("ticket", SPUtil.getString(StringConfig.ticket));
        url.setParameter("updateTime", "0");

        mVolleyHandler = new VolleyHandler(this);
        mVolleyHandler.setHttpMethod(Request.Method.POST);
        mVolleyHandler.doStringRequest(url);
        mVolleyHandler.setOnHttpResponseListener(new VolleyHandler.OnHttpResponseListener() {
            @Override
            public void onResponse(String httpTaskResult) {
                // Parsing is handed to an AsyncTask because parseJson may rewrite the city tables
                // in the database, which should stay off the UI thread.
                new FinishLoading().execute(httpTaskResult);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a request failure the loader closes and a network-error dialog appears; flag
                // is still 0, so its OK leaves the screen open.
                String error = volleyError.toString();
                Log.v("getservicecitylist", error);
                myProgressDialog.cancel();
                warnDialog.show(StringConfig.netError);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling a dialog that is still showing prevents it from outliving the destroyed
        // activity window.
        if (null != myProgressDialog && myProgressDialog.isShowing()) {
            myProgressDialog.cancel();
        }
    }

    /**
     * doInBackground runs parseJson off the UI thread, and onPostExecute, back on the UI thread,
     * either fills the views or only closes the loader. For a non-200 code parseJson has already
     * posted a Toast with the server message.
     */
    private class FinishLoading extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String[] params) {
            return parseJson(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean parsed) {
            super.onPostExecute(parsed);
            if (parsed) {
                initListData();
            } else {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
            }
        }
    }

    /**
     * @param httpTaskResult 请求返回的字符串
     */
    private boolean parseJson(String httpTaskResult) {
        // Returns true only when code is "200" and every JSON read succeeds. If the server's
        // updateTime differs from the stored "VersionAllCity" version, both arrays are parsed and
        // written to the database. Otherwise both lists are read back from it. Either way the
        // result is converted, sorted, and numbered into categories.
        String code;
        String message;
        String newTime;
        String lastTime;
        try {
            JSONObject jsonObject = new JSONObject(httpTaskResult);
            code = jsonObject.getString("code");
            message = jsonObject.getString("message");
            newTime = jsonObject.getString("updateTime");
            lastTime = db.getOneVersion("VersionAllCity").getVersionCode();

            if (code.equals("200")) {
                cityList = new ArrayList<>();
                hotCityList = new ArrayList<>();
                // Example: server "5" and stored "5" reads the cached rows; server "5" and stored
                // "4" parses the response and stores "5" as the new version.
                if (!newTime.equals(lastTime)) {
                    JSONArray cityArray = new JSONArray(jsonObject.getString("city_list"));
                    for (int i = 0; i < cityArray.length(); i++) {
                        JSONObject temp = cityArray.getJSONObject(i);
                        CityInfo mCityInfo = new CityInfo();
                        mCityInfo.setCityID(temp.getString("city_id"));
                        mCityInfo.setCityName(temp.getString("city_name"));
                        // Type 1 marks full-list cities and type 2 marks hot cities. These are the
                        // same codes used with getAllCityList to read them back.
                        mCityInfo.setType(1);
                        cityList.add(mCityInfo);
                    }

                    JSONArray hotCityArray = new JSONArray(jsonObject.getString("hot_city_list"));
                    for (int i = 0; i < hotCityArray.length(); i++) {
                        JSONObject temp = hotCityArray.getJSONObject(i);
                        CityInfo mCityInfo = new CityInfo();
                        mCityInfo.setCityID(temp.getString("city_id"));
                        mCityInfo.setCityName(temp.getString("city_name"));
                        mCityInfo.setType(2);
                        hotCityList.add(mCityInfo);
                    }

                    // 先删除老的数据
                    db.deleteAllCityList();
                    // 保存新的数据
                    db.saveAllCityList(cityList);
                    db.saveAllCityList(hotCityList);
                    VersionInfo mVersionInfo = new VersionInfo();
                    mVersionInfo.setVersionName("VersionAllCity");
                    mVersionInfo.setVersionCode(newTime);
                    db.saveOneVersion(mVersionInfo);

                } else {
                    hotCityList = db.getAllCityList(2);
                    cityList = db.getAllCityList(1);
                }
                cityResultList = filledData();
                // 根据a-z进行排序源数据
                Collections.sort(cityResultList, pinyinComparator);

                // Gives each letter group a running number for the sticky headers. lastChar starts
                // as "", so the first entry always opens group 1. Example: sorted letters A, A, B,
                // C get the IDs 1, 1, 2, 3.
                String lastChar = "";
                int count = 0;
                for (int i = 0; i < cityResultList.size(); i++) {
                    String firstChar = cityResultList.get(i).getFirstLetters();
                    cityResultList.get(i).setCategory(firstChar.toUpperCase());
                    if (!lastChar.equals(firstChar)) {
                        count++;
                        lastChar = firstChar;
                    }
                    cityResultList.get(i).setCategoryId(count);
                }

            } else {
                // doInBackground runs on a worker thread, so the Toast is shown from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // Any missing key or malformed array aborts the whole parse, so the lists are not
            // handed to the adapters.
            return false;
        }
        return true;
    }
}

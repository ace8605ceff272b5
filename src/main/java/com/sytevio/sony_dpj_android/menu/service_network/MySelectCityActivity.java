/*
 * Lets the user pick a city and returns the choice to the calling screen. On create it shows a
 * loading dialog and posts a request for the city list. The response is parsed in an AsyncTask,
 * which either stores the fresh lists in the local database or reloads the cached rows when the
 * server's updateTime matches the stored version. Cities are wrapped, sorted by pinyin and
 * numbered by first-letter group for a sticky-header list, whose header is a hot-city grid led by
 * a nationwide entry with ID "0". A keyword box posts to a separate endpoint and fills an overlay
 * list. Each of the three pick handlers returns name and ID through backToNetService.
 */
package com.sytevio.sony_dpj_android.menu.service_network;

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

public class MySelectCityActivity extends BaseActivity {

    private MyDataBase db;
    private SideLetterBar mSideBar;
    private StickyListHeadersListView mListView;
    private TextView txtOverlay;
    private View viewHeader;
    private LayoutInflater inflater;
    private WrapHeightGridView gridView;
    private VolleyHandler mVolleyHandler;
    private SelectCityListAdapter adapter;
    private MyHotCityGridAdapter hotCityGridAdapter;
    private PinyinComparator pinyinComparator;
    private List<CityInfo> cityList;
    private List<CityInfo> hotCityList;
    private List<CityResult> cityResultList;
    private CharacterParser characterParser;
    /**
     * Stays "" when the intent has no extras; it is later passed to the hot-city grid as the
     * current city.
     */
    private String cityName = "";
    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;
    private Context context;
    private RelativeLayout rlMatchLayout;
    private ListView matchListView;
    private SearchListAdapter searchListAdapter;
    private List<CityInfo> searchList;
    private ImageView imgSearch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_select_city);

        // The dialog must exist before initData starts the request, because the response paths
        // cancel it.
        initDialog();
        initData();
        initUI();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getString returns null when the key is absent, so cityName can become null
            // here.
            cityName = bundle.getString("cityName");
        }
        context = this;
        //关闭所有页面的集合
        MyApplication.exitList.add(this);
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(this);
        warnDialog = DialogUtil.createWarnDialog(this);
        //加载时的弹框
        myProgressDialog.show(StringConfig.loding);
    }

    private void initHeaderView() {
        viewHeader = inflater.inflate(R.layout.view_select_city_list_header, null);
        gridView = (WrapHeightGridView) viewHeader.findViewById(R.id.gridview_hot_city);
        hotCityGridAdapter = new MyHotCityGridAdapter(this);
        gridView.setAdapter(hotCityGridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header, so position indexes hotCityList directly; index 0 is the
                // nationwide entry that initHotCityData inserts.
                backToNetService(hotCityList.get(position).getCityName(), hotCityList.get(position).getCityID());
            }
        });
    }

    /**
     * @param cityName 城市名称
     * @param cityID   城市ID
     * @method 跳转返回列表页面
     */
    private void backToNetService(String cityName, String cityID) {
        Intent intent = new Intent();
        intent.putExtra("picked_city", cityName);
        intent.putExtra("city_id", cityID);
        // Result code 0 equals Activity.RESULT_CANCELED, so the caller has to read the picked_city
        // and city_id extras rather than test for RESULT_OK.
        setResult(0, intent);
        finish();
    }

    private void initUI() {

        mListView = (StickyListHeadersListView) findViewById(R.id.select_city_headerlist);
        mListView.setDividerHeight(1);//分割线高度
        initHeaderView();
        // The header takes list position 0, which is why the item click handler and the side bar
        // both shift positions by one.
        mListView.addHeaderView(viewHeader);

        cityResultList = new ArrayList<>();
        adapter = new SelectCityListAdapter(this);
        // This empty list is only a placeholder; parseJson replaces the field with a new list, so
        // initListData has to hand that new reference to the adapter again.
        adapter.setData(cityResultList);
        mListView.setAdapter(adapter);

        OverScrollDecoratorHelper.setUpOverScroll(mListView);

        mSideBar = (SideLetterBar) findViewById(R.id.select_city_sidebar);
        txtOverlay = (TextView) findViewById(R.id.select_city_text_letter_overlay);
        txtOverlay.setTypeface(MyApplication.TEXT_TYPE);
        mSideBar.setOverlay(txtOverlay);

        // 设置右侧触摸监听
        mSideBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // 该字母首次出现的位置
                if("A".equals(letter) || adapter.getPositionByChar(letter) != 0) {
                    mListView.setSelection(adapter.getPositionByChar(letter) + 1);
                }
            }
        });

        //关闭当前页面
        findViewById(R.id.select_city_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view, so list entries are offset by one
                if (cityResultList != null && cityResultList.size() > 0
                        && position > 0 && position - 1 < cityResultList.size()) {
                    // Null entries are skipped so a stale or sparse list cannot crash the handler.
                    if (cityResultList.get(position - 1) != null) {
                        backToNetService(cityResultList.get(position - 1).getCityInfo().getCityName(),
                                cityResultList.get(position - 1).getCityInfo().getCityID());
                    }
                }
            }
        });

        //列表上部分的city list
        initSearchCityLayout();

        findViewById(R.id.select_city_sidebar_image_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the header, so this scrolls back to the hot-city grid.
                mListView.setSelection(0);
            }
        });
    }

    //列表上部分的city list
    private void initSearchCityLayout() {
        rlMatchLayout = (RelativeLayout) findViewById(R.id.mySelectCityActivityMatchLayout);
        matchListView = (ListView) findViewById(R.id.mySelectCityActivityMatchListView);
        final EditText etSearch = (EditText) findViewById(R.id.select_city_et_search);
        ImageView ivSearch = (ImageView) findViewById(R.id.select_city_btn_search);

        searchList = new ArrayList<>();
        searchListAdapter = new SearchListAdapter(this, searchList);
        matchListView.setAdapter(searchListAdapter);

        initSearchListItemClickedListener();

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored. The overlay is shown at once, so it
                // keeps showing the previous matches until the new response replaces them.
                if (!"".equals(etSearch.getText().toString().trim())) {
                    toSearch(etSearch.getText().toString().trim());
                    rlMatchLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field only hides the overlay; searchList keeps its old matches.
                if (s.length() == 0) {
                    if (rlMatchLayout.getVisibility() == View.VISIBLE) {
                        rlMatchLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 搜索按键action
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!"".equals(etSearch.getText().toString().trim())) {
                        toSearch(etSearch.getText().toString().trim());
                        rlMatchLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    private void initSearchListItemClickedListener() {
        matchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The match list has no header, so position maps straight into searchList.
                backToNetService(searchList.get(position).getCityName(), searchList.get(position).getCityID());
            }
        });
    }

    //send search request
    private void toSearch(String searchName) {
        Map<String, String> map = new HashMap<>();
        map.put("keyword", searchName);
        JwHttpUtil.post("searchservicecity", map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
            }

            @Override
            public void stringCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a 200 code replaces the matches; any other code leaves the previous
                    // list untouched.
                    if (jsonObject.optInt("code") == 200) {
                        searchList.clear();
                        JSONArray jsonArray = jsonObject.optJSONArray("city_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.optJSONObject(i);
                            CityInfo cityInfo = new CityInfo();
                            // optString yields "" for a missing key instead of throwing, so
                            // incomplete entries still appear.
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
     * 初始化热门城市列表
     */
    private void initHotCityData() {
        //全国
        CityInfo mHotCityListBean = new CityInfo();
        // The ID "0" marks the nationwide choice. Inserting it at index 0 puts it first in the
        // grid. hotCityList is rebuilt on every successful parse, so the entry is not doubled.
        mHotCityListBean.setCityID("0");
        mHotCityListBean.setCityName("全国");
        hotCityList.add(0, mHotCityListBean);
        hotCityGridAdapter.setInfo(hotCityList);
        hotCityGridAdapter.setCurrentCity(cityName);
        myProgressDialog.cancel();
    }

    /**
     * 初始化城市列表
     */
    private void initListData() {
        // Re-points the adapter at the list that parseJson just built and sorted.
        adapter.setData(cityResultList);
        initHotCityData();
    }

    /**
     * @return
     * @Description 填充数据
     */
    private List<CityResult> filledData() {
        List<CityResult> mSortList = new ArrayList<CityResult>();
        for (int i = 0; i < cityList.size(); i++) {
            CityInfo cityInfo = cityList.get(i);
            CityResult sortModel = new CityResult();
            sortModel.setName(cityInfo.getCityName());
            sortModel.setCityInfo(cityInfo);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(cityInfo.getCityName());
            // Only the first character of the pinyin is used. Pinyin starting with "b" gives "B",
            // while anything outside A–Z falls into the "#" group.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                //正则表达式，判断首字母是否是英文字母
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
        pinyinComparator = new PinyinComparator();
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        UrlHandler url = new UrlHandler("getservicecitylist");
        // updateTime is always sent as "0"; whether the data changed is decided on the client in
        // parseJson by comparing version strings.
        url.setParameter("updateTime", "0");
        mVolleyHandler = new VolleyHandler(this);
        mVolleyHandler.setHttpMethod(Request.Method.POST);
        // The response listener is registered on the next lines, after the request is issued.
        mVolleyHandler.doStringRequest(url);

        mVolleyHandler.setOnHttpResponseListener(new VolleyHandler.OnHttpResponseListener() {
            @Override
            public void onResponse(String httpTaskResult) {
                // JSON parsing and database writes run on the AsyncTask's background thread; the
                // result returns to the UI thread in onPostExecute.
                new FinishLoading().execute(httpTaskResult);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String error = volleyError.toString();
                // On a network error only the dialog is closed, and the list and hot-city grid
                // stay empty.
                myProgressDialog.cancel();
                Log.v("getservicecitylist", error);
            }
        });
    }

    /**
     * This is an inner class, so it uses the activity's fields directly and its results are
     * applied to them in onPostExecute.
     */
    private class FinishLoading extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String httpTaskResult = params[0];
            return parseJson(httpTaskResult);
        }

        @Override
        protected void onPostExecute(Boolean parsed) {
            super.onPostExecute(parsed);
            // False covers both a non-200 code, which has already shown a toast, and a JSON error;
            // either way only the dialog is dismissed.
            if (parsed) {
                initListData();
            } else {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.cancel();
                }
            }
        }
    }

    /**
     * @param httpTaskResult
     * @return
     * @Description 解析城市列表数据
     */

    private boolean parseJson(String httpTaskResult) {
        try {
            JSONObject jsonObject = new JSONObject(httpTaskResult);
            // getString throws JSONException when a key is missing, which ends in the catch and
            // returns false. Because message and updateTime are read before the code is checked, a
            // non-200 reply without them fails this way and shows no toast.
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            String newTime = jsonObject.getString("updateTime");
            // The stored VersionCity code is the updateTime saved after the last full download.
            // Comparing it with the server's value decides between parsing the response and
            // reading the database.
            String lastTime = db.getOneVersion("VersionCity").getVersionCode();//判断是否有更新，有更新存储，否则取本地数据

            if (code.equals("200")) {
                cityList = new ArrayList<>();
                hotCityList = new ArrayList<>();

                // On a mismatch both arrays are parsed from the response. Ordinary cities are
                // tagged type 1 and hot cities type 2, so both can share one table and be read
                // back by type.
                if (!newTime.equals(lastTime)) {
                    //时间跟本地不一致的时候再去储存数据到数据库
                    //普通城市列表
                    JSONArray cityArray = new JSONArray(jsonObject.getString("city_list"));
                    for (int i = 0; i < cityArray.length(); i++) {
                        JSONObject temp = cityArray.getJSONObject(i);
                        CityInfo mCityInfo = new CityInfo();
                        mCityInfo.setCityID(temp.getString("city_id"));
                        mCityInfo.setCityName(temp.getString("city_name"));
                        mCityInfo.setType(1);
                        cityList.add(mCityInfo);
                    }
                    //热门城市列表
                    JSONArray hotCityArray = new JSONArray(jsonObject.getString("hot_city_list"));
                    for (int i = 0; i < hotCityArray.length(); i++) {
                        JSONObject temp = hotCityArray.getJSONObject(i);
                        CityInfo mCityInfo = new CityInfo();
                        mCityInfo.setCityID(temp.getString("city_id"));
                        mCityInfo.setCityName(temp.getString("city_name"));
                        mCityInfo.setType(2);
                        hotCityList.add(mCityInfo);
                    }

                    //储存城市列表到数据库
                    db.deleteCityList();
                    db.saveCityList(cityList);
                    db.saveCityList(hotCityList);
                    //存储完后为了下次判断是否有更新,加上版本信息
                    VersionInfo mVersionInfo = new VersionInfo();
                    mVersionInfo.setVersionName("VersionCity");
                    mVersionInfo.setVersionCode(newTime);
                    // The version is saved only after the city rows are stored. If parsing throws
                    // earlier, the old version remains and the next load downloads the lists
                    // again.
                    db.saveOneVersion(mVersionInfo);
                } else {
                    //没有更新，取本地城市列表数据
                    hotCityList = db.getCityList(2);
                    cityList = db.getCityList(1);
                }

                cityResultList = filledData();
                // Sorting must come before the numbering loop, which assumes equal first letters
                // are contiguous.
                Collections.sort(cityResultList, pinyinComparator);
                String category = "";
                int j = 0;
                // Each change of first letter starts a new group number. Because category starts
                // as "", the first city always gets 1. Letters A, A, B, # get IDs 1, 1, 2, 3.
                for (int i = 0; i < cityResultList.size(); i++) {
                    String tempCategory =  cityResultList.get(i).getFirstLetters();
                    cityResultList.get(i).setCategory(tempCategory.toUpperCase());
                    if(!category.equals(tempCategory)){
                        ++j;
                        category = tempCategory;
                    }
                    cityResultList.get(i).setCategoryId(j);
                }
                return true;
            } else {
                //code error
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Reached only when the code was not "200".
        return false;
    }

}

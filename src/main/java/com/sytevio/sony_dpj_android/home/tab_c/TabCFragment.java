/*
 * Shows a pull-to-refresh screen of case lists spread over five pager pages, where each page
 * position is the numeric type sent to the server. Opening the screen or pulling down posts a
 * getcaselist request for the current page's type. The result replaces that page's list and the
 * raw response is cached in Table_Case. If the request fails, the cached response for that type is
 * parsed instead. The nested adapter also handles each page's load-more request, appending the
 * next batch to that page. Refresh, load-more, page swipes and onStop share isCanRefresh and
 * mVolleyHandler, and each of them re-enables tab clicks and refresh and closes the header.
 */
package com.sytevio.sony_dpj_android.home.tab_c;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.home.main.OnMenuAndSearchClickedListener;
import com.sytevio.sony_dpj_android.old.UrlHandler;
import com.sytevio.sony_dpj_android.old.VolleyHandler;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabCFragment extends Fragment {
    private PtrFrameLayout mPtrFrame;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    private MyPtrHeader header;
    /**
     * Gates pull-to-refresh together with the current page's own check. It is cleared while a
     * refresh request is in flight and set again when a response, error, swipe end or onStop
     * arrives.
     */
    private boolean isCanRefresh = true;
    private OnMenuAndSearchClickedListener onMenuAndSearchClickedListener;
    private MyPagerAdapter mMyPagerAdapter;
    /**
     * Holds only the most recent request, whether refresh or load-more, so cancel() in onStop or
     * at the end of a swipe reaches only that one.
     */
    private VolleyHandler mVolleyHandler;
    private List<CaseInfo> caseList = new ArrayList<>();
    private View view;
    private MyDataBase db;
    /**
     * The five page fragments. The list index equals the case type used in requests and cache
     * rows.
     */
    private List<CaseSubFragment>list = new ArrayList<>();
    /**
     * The last position reported by onPageScrolled. It picks which page is asked about a pending
     * refresh once scrolling settles.
     */
    private int index = 0;
    /**
     * Set by any scroll movement and cleared once idle is handled, so a refresh check runs once
     * per completed swipe.
     */
    private boolean ScrollState=false;
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position is the leftmost page currently visible. When the swipe settles, this is
            // the page that ends up shown.
            index = position;
            ScrollState = true;
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //如果状态为0，即松手。如果滚动携带了数据刷新，则刷新一次。
            if (state == ViewPager.SCROLL_STATE_IDLE&&ScrollState) {
                ScrollState = false;
                //如果是携带了数据刷新
                if (mMyPagerAdapter.isRefresh(index)){
                    mPtrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrame.autoRefresh();
                        }
                    }, 100);
                }
            }
            if (state == ViewPager.SCROLL_STATE_IDLE){
                isCanRefresh = true;
            }else {
                isCanRefresh = false;
            }
            Log.i("lz", "onPageScrollStateChanged--" + state);
            // At every scroll-state change, tabs are unlocked, the header is closed and the latest
            // request is cancelled, so a refresh started on one page does not stay open after the
            // user moves to another.
            mPagerSlidingTabStrip.setIsCanClicked(true);
            isCanRefresh = true;
            mPtrFrame.refreshComplete();
            if (mVolleyHandler!=null) {
                mVolleyHandler.cancel();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database object comes from the application, so every fragment instance shares one
        // connection.
        db = ((MyApplication)getContext().getApplicationContext()).db;
        // Ensures the cache table exists with page, type and json columns before any refresh reads
        // from it or writes to it.
        db.createTable("Table_Case","page","type","json");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_c,null);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.fragment_case_tabs);
        mViewPager = (ViewPager)view.findViewById(R.id.fragment_case_pager);
        /**
         *
         *给vp加载5个fragment
         */
        list = new ArrayList<>();
        // Builds five pages for types 0 to 4. Their count drives getCount, and each position is
        // the type passed to the server.
        for (int i =0;i<5;i++){
            list.add(CaseSubFragment.newInstance(i));
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        // The adapter constructor also registers itself as the load-more listener of each page.
        mMyPagerAdapter = new MyPagerAdapter(getChildFragmentManager(),list);
        mViewPager.setAdapter(mMyPagerAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        initPagerSlidingTabStrip();
        initPtrUI();
        initView();
        return view;
    }

    private void initView(){
        TabCClickListener tabCClickListener = new TabCClickListener();
        view.findViewById(R.id.tabCIvMenu).setOnClickListener(tabCClickListener);
        view.findViewById(R.id.tabCIvSearch).setOnClickListener(tabCClickListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager after detach, so a later attach
            // builds a new one instead of reusing the detached one. If the field is absent, the
            // reflection failure is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void initPagerSlidingTabStrip(){
        // Binds the tab strip to the pager, so tab titles come from the adapter's getPageTitle.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //这个方法里面可以知道position和positionOffset进而知道设置透明度等等
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        initTabsValue();
    }

    private void initTabsValue(){
        mPagerSlidingTabStrip.setIndicatorColorResource(R.color.tab_indicator_color);
        mPagerSlidingTabStrip.setDividerColor(0);
        mPagerSlidingTabStrip.setBackgroundResource(R.color.tab_background);
        // Converts 1 dp underline and 2 dp indicator heights to pixels for the current screen
        // density.
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics()));
        mPagerSlidingTabStrip.setSelectedTextColorResource(R.color.tab_text_selected);
        mPagerSlidingTabStrip.setTextColorResource(R.color.tab_text_color);
    }

    private void initPtrUI() {
        mPtrFrame = (PtrFrameLayout) view.findViewById(R.id.material_style_ptr_frame);
        header = new MyPtrHeader(getContext());
        mPtrFrame.setHeaderView(header);
        // Horizontal drags do not start a pull, so swiping between pages is not taken as a refresh
        // gesture.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setEnabledNextPtrAtOnce(true);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                mMyPagerAdapter.checkCanDoRefresh(mViewPager.getCurrentItem());
                // A refresh starts only when no request is pending and the visible page reports
                // that it can be pulled down.
                return isCanRefresh&mMyPagerAdapter.checkCanDoRefresh(mViewPager.getCurrentItem());
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Locks tab clicks and further refreshes until the request ends. Every response
                // and error path below undoes both.
                mPagerSlidingTabStrip.setIsCanClicked(false);
                isCanRefresh = false;
                /**
                 * 刷新函数
                 * 传type和id=0
                 * 返回数据是更新到当前viewpager
                 */
                int type = mViewPager.getCurrentItem();
                UrlHandler url = new UrlHandler("getcaselist");
                url.setParameter("ticket", "");
                url.setParameter("case_id", "0");
                url.setParameter("type", 	"" + type);
                mVolleyHandler = new VolleyHandler(MyApplication.getContext());
                mVolleyHandler.setHttpMethod(Request.Method.POST);
                mVolleyHandler.doStringRequest(url);
                mVolleyHandler.setOnHttpResponseListener(new VolleyHandler.OnHttpResponseListener() {
                    @Override
                    public void onResponse(String httpTaskResult) {
                        Log.v("getcaselist", httpTaskResult);
                        mPagerSlidingTabStrip.setIsCanClicked(true);
                        isCanRefresh = true;
                        // Closes the header before parsing, so a malformed body does not leave the
                        // refresh spinner showing.
                        mPtrFrame.refreshComplete();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(httpTaskResult);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            // Only code "200" fills the page. Any other code shows the server's
                            // message and leaves the page's list unchanged.
                            if (code.equals("200")){
                                // A fresh list is used here, whereas load-more appends to the list
                                // of its own page.
                                caseList = new ArrayList<>();
                                // case_list is read as a string and parsed again as an array. Each
                                // element must have all six keys, or getString throws and the
                                // remaining items are dropped.
                                JSONArray caseArray = new JSONArray(jsonObject.getString("case_list"));
                                for (int i = 0;i< caseArray.length();i++) {
                                    JSONObject temp = caseArray.getJSONObject(i);
                                    CaseInfo mCaseInfo = new CaseInfo();
                                    mCaseInfo.setCaseId(temp.getString("case_id"));
                                    mCaseInfo.setImageUrl(temp.getString("image_url"));
                                    mCaseInfo.setSummary(temp.getString("summary"));
                                    mCaseInfo.setTitle(temp.getString("title"));
                                    mCaseInfo.setType(temp.getString("type"));
                                    mCaseInfo.setPicSize(temp.getString("pic_size"));
                                    caseList.add(mCaseInfo);
                                }
                                mMyPagerAdapter.setInfo(caseList,type);
                                // Deleting the type's rows before saving keeps at most one cached
                                // response per type, stored whole under the json_1 key.
                                db.deleteTabData("Table_Case","type", type + "");//清空数据
                                db.saveJson("Table_Case","page","type","json","json_1",type + "",httpTaskResult);
                            }else {
                                Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String error = volleyError.toString();
                        Log.v("getcaselist", error);
                        mPagerSlidingTabStrip.setIsCanClicked(true);
                        isCanRefresh = true;
                        mPtrFrame.refreshComplete();
                        // On network failure, falls back to the last successful response cached
                        // for the same type, parsed the same way as a live one.
                        String db_json=db.getJson("Table_Case","page","type","json","json_1",type+"");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(db_json);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            if (code.equals("200")){
                                caseList = new ArrayList<>();
                                JSONArray caseArray = new JSONArray(jsonObject.getString("case_list"));
                                for (int i = 0;i< caseArray.length();i++) {
                                    JSONObject temp = caseArray.getJSONObject(i);
                                    CaseInfo mCaseInfo = new CaseInfo();
                                    mCaseInfo.setCaseId(temp.getString("case_id"));
                                    mCaseInfo.setImageUrl(temp.getString("image_url"));
                                    mCaseInfo.setSummary(temp.getString("summary"));
                                    mCaseInfo.setTitle(temp.getString("title"));
                                    mCaseInfo.setType(temp.getString("type"));
                                    mCaseInfo.setPicSize(temp.getString("pic_size"));
                                    caseList.add(mCaseInfo);
                                }
                                mMyPagerAdapter.setInfo(caseList,type);
                            }else {
                                Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Pulling feels 1.7 times heavier, and a refresh triggers only when the header is pulled
        // to 1.2 times its height.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With this false, the refresh fires on release instead of as soon as the threshold is
        // passed, and the header stays shown while loading.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // Triggers the first load automatically once the view is laid out, so the initial page is
        // filled without a pull.
        mPtrFrame.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * Fragment界面管理类
     */
    public class MyPagerAdapter extends FragmentPagerAdapter implements CaseSubFragment.OnLoadMoreListener {
        /**
         * Indexed by pager position to give each tab its label.
         */
        private final String[] TITLES = {"全部", "工程", "商教", "家用", "虚拟仿真", "BRAVIA商显"};
        FragmentManager mFragmentManager;
        private List<CaseSubFragment>list;

        /**
         * Keeps the same fragment instances that the outer class created. getItem returns them
         * instead of building new ones.
         */
        public MyPagerAdapter(FragmentManager fm,List<CaseSubFragment>list) {
            super(fm);
            mFragmentManager = fm;
            this.list = list;
            for (int i = 0;i<list.size();i++){
                list.get(i).setOnLoadMoreListener(this);
            }
        }

        /**
         * 判断此页面是否需要刷新
         * @param type
         * @return
         */
        public boolean isRefresh(int type){
            // The type is a pager position here, so it must be within 0 to 4.
            return list.get(type).isRefresh();
        }

        /**
         * 从外面和CasesubFragment交流 得到type和添加的集合
         */
        public void setInfo(List<CaseInfo>caseList,int type){
            // Hands the parsed list to the page for that position, which displays it.
            list.get(type).setInfo(caseList);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public long getItemId(int aPosition) {
            // FragmentPagerAdapter uses this id to tag and reuse fragments, so position-based ids
            // keep each page bound to its slot.
            return aPosition;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        public boolean checkCanDoRefresh(int type){
            return list.get(type).checkCanDoRefresh();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the position. The pager adds it through the child
            // fragment manager the first time.
            return list.get(position);
        }

        /**
         * 继承自loadmore接口，点击加载更多的响应函数
         * 加载更多时根据type来判断
         */
        @Override
        public void OnLoadMore(int type,String id) {
            UrlHandler url = new UrlHandler("getcaselist");
            url.setParameter("ticket", "");
            // case_id is the page's last case, so the batch after it is asked for.
            url.setParameter("case_id", id);
            url.setParameter("type", type+"");
            mVolleyHandler = new VolleyHandler(getContext());
            mVolleyHandler.setHttpMethod(Request.Method.POST);
            mVolleyHandler.doStringRequest(url);
            mVolleyHandler.setOnHttpResponseListener(new VolleyHandler.OnHttpResponseListener() {
                @Override
                public void onResponse(String httpTaskResult) {
                    Log.v("getcaselist", httpTaskResult);
                    mPagerSlidingTabStrip.setIsCanClicked(true);
                    isCanRefresh = true;
                    // Load-more results also re-enable tabs and refresh and close the header, like
                    // the refresh path.
                    mPtrFrame.refreshComplete();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(httpTaskResult);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        if (code.equals("200")){
                            // Starts from the items that the page already holds, so the new batch
                            // follows the earlier ones.
                            caseList = list.get(type).getInfo();
                            JSONArray caseArray = new JSONArray(jsonObject.getString("case_list"));
                            for (int i = 0;i< caseArray.length();i++) {
                                JSONObject temp = caseArray.getJSONObject(i);
                                CaseInfo mCaseInfo = new CaseInfo();
                                mCaseInfo.setCaseId(temp.getString("case_id"));
                                mCaseInfo.setImageUrl(temp.getString("image_url"));
                                mCaseInfo.setSummary(temp.getString("summary"));
                                mCaseInfo.setTitle(temp.getString("title"));
                                mCaseInfo.setType(temp.getString("type"));
                                mCaseInfo.setPicSize(temp.getString("pic_size"));
                                // Appends to this type's earlier items, so the page shows a
                                // continuous list.
                                caseList.add(mCaseInfo);
                            }
                            // Goes through the outer adapter reference, which is this same
                            // adapter, to push the combined list back to the page.
                            mMyPagerAdapter.setInfo(caseList,type);
                        }else {
                            Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    String error = volleyError.toString();
                    Log.v("getcaselist", error);
                    mPagerSlidingTabStrip.setIsCanClicked(true);
                    isCanRefresh = true;
                    // Unlike refresh, a failed load-more has no cache fallback. The page keeps
                    // what it already shows.
                    mPtrFrame.refreshComplete();
                }
            });

        }
    }

    /**
     * 在stop方法中让头部复位
     */
    @Override
    public void onStop() {
        // Resets the same state as a finished request, so the header and tabs are not left locked
        // after the fragment stops with a request pending.
        mPagerSlidingTabStrip.setIsCanClicked(true);
        isCanRefresh = true;
        mPtrFrame.refreshComplete();
        if (mVolleyHandler!=null) {
            mVolleyHandler.cancel();
        }
        super.onStop();
    }

    /**
     * Routes the menu and search icons to the host activity through its static instance. Nothing
     * happens when that instance is null.
     */
    class TabCClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tabCIvMenu:
                    if (null != ManageActivity2.instance)
                    {
                        onMenuAndSearchClickedListener = ManageActivity2.instance;
                        onMenuAndSearchClickedListener.clickedMenu();
                    }
                    break;
                case R.id.tabCIvSearch:
                    if (null != ManageActivity2.instance)
                    {
                        onMenuAndSearchClickedListener = ManageActivity2.instance;
                        // The host's search handler receives 2 as its argument for this tab.
                        onMenuAndSearchClickedListener.clickedSearch(2);
                    }
                    break;
            }
        }
    }
}

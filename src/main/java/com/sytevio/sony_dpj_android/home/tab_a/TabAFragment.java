/*
 * Drives the home tab. It fetches "gethome" from the server, builds a looping banner carousel in
 * the list header and a list of image rows below it, and caches the last good response in the
 * Table_FirstPage database table. On a network error, a non-200 code or unparsable JSON, it falls
 * back to the cached JSON. If the cache is empty, it shows placeholder banners and an empty list.
 * The carousel pads the real banners with a copy of the last one in front and a copy of the first
 * at the end, and onPageSelected jumps off those copies to the real page. A background thread
 * moves the pager every four seconds through the handler until onDestroy, pausing while the pager
 * is touched.
 */
package com.sytevio.sony_dpj_android.home.tab_a;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.xlistview.XListView;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.home.main.OnMenuAndSearchClickedListener;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.inter.OnSelectTabAListener;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.ScreenUtils;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabAFragment extends Fragment implements OnSelectTabAListener {

    /**
     * Set the first time the view is built, and never cleared in this class.
     */
    public static TabAFragment instance = null;

    /**
     * Kept across onCreateView calls, so the lists, views and first request are made only once;
     * later calls return the same root view.
     */
    private View view;

    private MyViewPager viewPager;

    private XListView mListView;

    private View headerView;

    private FragmentAdapter fragmentAdapter;

    /**
     * Banner pages in pager order, including the two wrap copies. It is handed to fragmentAdapter
     * and refilled in place, followed by notifyDataSetChanged.
     */
    private List<Fragment> fragmentList;
    /**
     * One dot per real banner, so its size is fragmentList.size() - 2 when the pages come from
     * data.
     */
    private List<View> dotViewList;

    private List<HomeListEntity> homeList;

    private ListAdapter adapter;

    /**
     * Cleared while a finger is down or moving on the pager, so the timer skips its step; set
     * again when the finger lifts.
     */
    private boolean isAutoPlay = true;
    /**
     * volatile so the timer thread sees the write made in onDestroy.
     */
    private volatile boolean isDestroyed = false;

    private OnMenuAndSearchClickedListener onMenuAndSearchClickedListener;

    private MyProgressDialog myProgressDialog;
    private WarnDialog warnDialog;

    private MyDataBase db;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog is shown at once and cancelled when the first request answers.
        initDialog();
        //初始化数据库
        db = ((MyApplication) getContext().getApplicationContext()).db;
        // The cached response is stored as one row with page "0" in the "json" column.
        db.createTable("Table_FirstPage", "page", "json");
    }

    private void initDialog() {
        myProgressDialog = DialogUtil.createMyProgressDialog(getContext());
        warnDialog = DialogUtil.createWarnDialog(getContext());
        myProgressDialog.show(StringConfig.loding);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tab_a, null);
            fragmentList = new ArrayList<>();
            dotViewList = new ArrayList<>();
            homeList = new ArrayList<>();
            initView();
            adapter = new ListAdapter(getContext(), homeList);
            mListView.setAdapter(adapter);
            // Runs after the adapter is set, because parsing calls adapter.notifyDataSetChanged
            // and fragmentAdapter.notifyDataSetChanged.
            refreshInfo();
            instance = this;
        }
        return view;
    }

    private void refreshInfo() {
        HashMap params = new HashMap();
        JwHttpUtil.post("gethome", true, params, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                stopRefresh();
                myProgressDialog.cancel();
                // Errors go straight to the cache fallback without touching the stored row.
                loadBannerError();
            }

            @Override
            public void stringCallBack(String response) {
                LogUtil.d("===首页===", "====>" + response);
                stopRefresh();
                myProgressDialog.cancel();
                // true marks fresh server data, which may replace the cache.
                parseJson(response, true);
            }
        });
    }

    /**
     * saveJson separates fresh data (true) from cached data (false). Cached JSON is stored only
     * after a 200 code, so loadBannerError calling back here with false lands in the 200 branch.
     */
    private void parseJson(String response, boolean saveJson) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing code reads as -1 and takes the error branch.
            int code = jsonObject.optInt("code", -1);
            if (200 == code) {
                JSONArray jaBanner = jsonObject.optJSONArray("banner_list");
                // optJSONArray returns null when the key is missing, which counts as no banners.
                if (jaBanner != null && jaBanner.length() > 0) {
                    initFragmentList(jaBanner);
                } else if (saveJson) {
                    loadBannerError();
                } else { // 缓存里也没有Banner: 占位Banner
                    // Banners are missing from the cache too, so the six placeholder pages and
                    // four matching dots are used.
                    initFragmentList();
                    initDot(headerView, 4);
                }

                JSONArray jaList = jsonObject.optJSONArray("home_list");
                if (jaList != null && jaList.length() > 0) {
                    initHomeList(jaList);
                }
                // Delete comes before save, so the table holds only the latest good response under
                // page "0".
                if (saveJson) {
                    db.deleteTabData("Table_FirstPage");
                    db.saveJson("Table_FirstPage", "page", "json", "0", response);
                }
            } else {
                warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                loadBannerError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myProgressDialog.cancel();
            warnDialog.show(StringConfig.serviceError);
            loadBannerError();
        }
        LogUtil.d("===TabA===", "======>现在的Banner数量:" + fragmentList.size());
    }

    /**
     * 加载Banner失败
     */
    private void loadBannerError() {

        //从数据库获取数据
        String json = db.getJson("Table_FirstPage", "page", "json", "0");

        LogUtil.d("===TabA===", "=====>刷新失败:" + json);
        // An empty result means nothing is cached. The list shows six placeholder pages labelled
        // 4,1,2,3,4,1 (four real pages plus two wrap copies), four dots and zero rows.
        if (json.length() == 0) {
            initFragmentList();
            initDot(headerView, 4);
            initHomeList(0);
        } else {
            parseJson(json, false);
        }

    }

    /**
     * Rebuilds the rows in place. Missing fields become "" through optString, which makes such
     * rows ignore taps.
     */
    private void initHomeList(JSONArray jaList) {
        homeList.clear();
        for (int i = 0; i < jaList.length(); i++) {
            JSONObject jo = jaList.optJSONObject(i);
            HomeListEntity entity = new HomeListEntity();
            entity.setHome_id(jo.optString("home_id"));
            entity.setCategory(jo.optString("category"));
            entity.setHome_image_url(jo.optString("home_image_url"));
            homeList.add(entity);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills num rows with empty fields; a call with 0 just empties the list.
     */
    private void initHomeList(int num) {
        homeList.clear();
        for (int i = 0; i < num; i++) {
            HomeListEntity entity = new HomeListEntity();
            entity.setHome_id("");
            entity.setCategory("");
            entity.setHome_image_url("");
            homeList.add(entity);
        }
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        initFragmentList();

        initDot(headerView);
    }

    private void initView() {
        mListView = (XListView) view.findViewById(R.id.tabAListView);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setDivider(null);
        ViewUtil.initTitleMargin(mListView);
        ViewUtil.initTitleMargin(view.findViewById(R.id.tabARlTitleLayout));

        // The header is added here, before onCreateView sets the adapter, which older ListView
        // versions require.
        addHeaderView();
        // Pull refresh is turned off above, so onRefresh only runs if refreshing is enabled
        // elsewhere.
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshInfo();
            }

            @Override
            public void onLoadMore() {

            }
        });

        TabAClickListener tabAClickListener = new TabAClickListener();
        view.findViewById(R.id.tabAIvMenu).setOnClickListener(tabAClickListener);
        view.findViewById(R.id.tabAIvSearch).setOnClickListener(tabAClickListener);
    }

    private void initListViewMargin(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = SPUtil.getInt(StringConfig.stateBarHeight);
        view.setLayoutParams(layoutParams);
    }

    private void stopRefresh() {
        mListView.stopRefresh();
    }

    /**
     * Each selection of the tab triggers a new request.
     */
    @Override
    public void selectTabA() {
        refreshInfo();
    }

    /**
     * Page index recorded at the last touch down.
     */
    private int pstDown;

    /**
     * 添加headerView
     */
    private void addHeaderView() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.tab_a_header, null);

        viewPager = (MyViewPager) headerView.findViewById(R.id.headerViewPager);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Height follows a 750:478 ratio: a 1080 px width gives 1080 * 478 / 750 = 688 px.
        layoutParams.width = ScreenUtils.getScreenWidth();
        layoutParams.height = (layoutParams.width * 478) / 750;
        viewPager.setLayoutParams(layoutParams);

        fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(fragmentAdapter);
        // 缓存全部页面，避免循环切换时重建
        viewPager.setOffscreenPageLimit(99);
        // Page 1 is the first real banner, because page 0 is the copy of the last one.
        viewPager.setCurrentItem(1);
        viewPager.setIsScroll(true);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With banners [A,B,C] the pages are [C,A,B,C,A]. Landing on page 4 calls
                // fastChange, which moves to page 1 after 100 ms. Landing on page 0 moves straight
                // to page 3, the real C.
                if (viewPager.getCurrentItem() == fragmentList.size() - 1) {
                    fastChange();
                } else if (viewPager.getCurrentItem() == 0) {
                    viewPager.setIsScroll(false);
                    viewPager.setCurrentItem(fragmentList.size() - 2);
                } else {
                    viewPager.setIsScroll(true);
                }

                // Page p lights dot p - 1. Page 0 lights the last dot and the last page lights dot
                // 0, matching the real banner each copy stands for.
                for (int i = 0; i < dotViewList.size(); i++) {
                    dotViewList.get(i).setBackgroundResource(R.drawable.images_spot_normal);
                }

                if (position == 0) {
                    dotViewList.get(dotViewList.size() - 1).setBackgroundResource(R.drawable.images_spot_on);
                } else if (position == fragmentList.size() - 1) {
                    dotViewList.get(0).setBackgroundResource(R.drawable.images_spot_on);
                } else {
                    if (position > 0) {
                        dotViewList.get(position - 1).setBackgroundResource(R.drawable.images_spot_on);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts the only timer thread, once, when the header is built.
        autoChange();

        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pstDown = viewPager.getCurrentItem();
                        isAutoPlay = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isAutoPlay = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isAutoPlay = true;
                        break;
                }
                // Returning false leaves the swipe to the pager itself.
                return false;
            }
        });

        mListView.addHeaderView(headerView);
    }

    /**
     * Created on the thread that builds the fragment, so its messages, including those from the
     * timer thread, run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // fastChange sends arg1 -3 with arg2 -1, which jumps to page 1. Timer messages keep
            // arg2 at 0 and carry the next index in arg1.
            if (msg.arg1 == -3 || msg.arg2 == -1) {
                if (msg.arg2 == -1) {
                    viewPager.setIsScroll(false);
                    viewPager.setCurrentItem(1);
                }
            } else {
                viewPager.setCurrentItem(msg.arg1);
            }
        }
    };

    /**
     * 添加Fragment
     */
    private void initFragmentList() {
        // Placeholder pages: 0 and 5 are the wrap copies, labelled 4 and 1 like the pages they
        // stand for. The caller builds the four dots.
        fragmentList.clear();

        for (int i = 0; i < 6; i++) {
            FragmentBanner framgentOne = new FragmentBanner();

            Bundle bundle = new Bundle();
            if (i == 0) {
                bundle.putString("f", "4");
            } else if (i == 5) {
                bundle.putString("f", "1");
            } else {
                bundle.putString("f", i + "");
            }

            bundle.putString("banner_image_url", "");
            bundle.putString("category", "");
            bundle.putString("banner_id", "");

            framgentOne.setArguments(bundle);
            fragmentList.add(framgentOne);
        }

        fragmentAdapter.notifyDataSetChanged();
    }

    /**
     * 添加Fragment
     */
    private void initFragmentList(JSONArray jaBanner) {
        // Makes length + 2 pages: banners [A,B,C] give [C,A,B,C,A].
        fragmentList.clear();

        for (int i = 0; i < jaBanner.length() + 2; i++) {
            FragmentBanner framgentOne = new FragmentBanner();

            JSONObject jo;
            Bundle bundle = new Bundle();

            if (i == 0) {
                jo = jaBanner.optJSONObject(jaBanner.length() - 1);
            } else if (i == jaBanner.length() + 1) {
                jo = jaBanner.optJSONObject(0);
            } else {
                jo = jaBanner.optJSONObject(i - 1);
            }

            bundle.putString("banner_image_url", jo.optString("banner_image_url"));
            bundle.putString("category", jo.optString("category"));
            bundle.putString("banner_id", jo.optString("banner_id"));

            framgentOne.setArguments(bundle);
            fragmentList.add(framgentOne);
        }
        // Dots are built before the notify, from the new page count.
        initDot(headerView);

        fragmentAdapter.notifyDataSetChanged();
        // Resets to the first real banner after the list is rebuilt.
        viewPager.setCurrentItem(1);
    }

    /**
     * 增加下面的小圆点
     */
    private void initDot(View view) {
        dotViewList.clear();
        LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.headerDotLayout);
        dotLayout.removeAllViews();

        // With five pages, this builds three dots.
        for (int i = 0; i < fragmentList.size() - 2; i++) {
            ImageView dotView = new ImageView(getContext());
            if (i == 0) {
                dotView.setBackgroundResource(R.drawable.images_spot_on);
            } else {
                dotView.setBackgroundResource(R.drawable.images_spot_normal);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, not dp.
            params.leftMargin = 6;
            params.rightMargin = 6;
            dotLayout.addView(dotView, params);
            dotViewList.add(dotView);
        }
    }

    /**
     * 增加下面的小圆点
     */
    private void initDot(View view, int dotNum) {
        // Used with placeholder pages, so dotNum must match the real pages among them (4 for the
        // six placeholders).
        dotViewList.clear();
        LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.headerDotLayout);
        dotLayout.removeAllViews();

        for (int i = 0; i < dotNum; i++) {
            ImageView dotView = new ImageView(getContext());
            if (i == 0) {
                dotView.setBackgroundResource(R.drawable.images_spot_on);
            } else {
                dotView.setBackgroundResource(R.drawable.images_spot_normal);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 6;
            params.rightMargin = 6;
            dotLayout.addView(dotView, params);
            dotViewList.add(dotView);
        }
    }

    /**
     * 自动播放
     */
    private void autoChange() {
        // The loop ends once the fragment is destroyed. It reads viewPager off the main thread and
        // posts the next index every 4 s.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Each pass sleeps first and then posts only when autoplay is on and pages exist,
                // so the thread ends at most one sleep after onDestroy.
                while (!isDestroyed) {
                    try {
                        Thread.sleep(4000);
                        if (isAutoPlay && fragmentList.size() > 0) {
                            Message message = Message.obtain();
                            // Sends the current page plus one; reaching the last copy triggers the
                            // wrap jump through onPageSelected.
                            message.arg1 = (viewPager.getCurrentItem()) + 1;
                            handler.sendMessage(message);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 切换
     */
    private void fastChange() {
        //让viewPager由最后一个跳转到初始位置
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.arg2 = -1;
                message.arg1 = -3;
                handler.sendMessage(message);
            }
        }, 100);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer thread sees this flag after its current sleep, up to 4 s later.
        isDestroyed = true;
    }

    /**
     * Forwards menu and search taps to ManageActivity2.instance. Nothing happens while that
     * instance is null.
     */
    class TabAClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tabAIvMenu: //菜单
                    if (ManageActivity2.instance != null) {
                        onMenuAndSearchClickedListener = ManageActivity2.instance;
                        onMenuAndSearchClickedListener.clickedMenu();
                    }
                    break;
                case R.id.tabAIvSearch: //搜索
                    if (ManageActivity2.instance != null) {
                        onMenuAndSearchClickedListener = ManageActivity2.instance;
                        onMenuAndSearchClickedListener.clickedSearch(0);
                    }
                    break;
            }
        }
    }

}

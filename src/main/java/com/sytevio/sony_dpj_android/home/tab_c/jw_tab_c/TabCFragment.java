/*
 * Hosts the case category tabs: a tab strip above a view pager whose pages are CaseFragment
 * instances, one per category index. onCreate makes sure the Table_Case cache table exists before
 * any page loads, and onCreateView builds the pages, links the pager to the strip and styles the
 * strip. The title bar's menu and search icons forward to the activity held in
 * ManageActivity2.instance. Pager scroll-state changes and onStop both re-enable clicks on the
 * strip.
 */
package com.sytevio.sony_dpj_android.home.tab_c.jw_tab_c;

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

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.home.main.OnMenuAndSearchClickedListener;
import com.sytevio.sony_dpj_android.home.tab_a.MyViewPager;
import com.sytevio.sony_dpj_android.home.tab_c.PagerSlidingTabStrip;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TabCFragment extends Fragment {
    private View view;
    private List<CaseFragment> list = new ArrayList<>();
    private MyPagerAdapter mMyPagerAdapter;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private MyViewPager mViewPager;
    private OnMenuAndSearchClickedListener onMenuAndSearchClickedListener;
    private MyDataBase db;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = ((MyApplication) getContext().getApplicationContext()).db;
        // The page, type and json columns hold each cached response by cursor and tab index, as
        // CaseFragment reads and writes them.
        db.createTable("Table_Case", "page", "type", "json");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_c2, null);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.fragment_case_tabs);
        mViewPager = (MyViewPager) view.findViewById(R.id.fragment_case_pager);
        mViewPager.setIsScroll(false);
        // Each new view builds six new pages with indices 0 to 5, and each page reads TITLES at
        // its own index.
        list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            list.add(CaseFragment.newInstance(i));
        }
        // Pages go through the child fragment manager because they live inside this fragment.
        mMyPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), list);
        mViewPager.setAdapter(mMyPagerAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // A limit of 5 with six pages keeps every page alive, so each tab keeps its loaded list
        // when the user moves between tabs.
        mViewPager.setOffscreenPageLimit(5);
        initPagerSlidingTabStrip();

        initView();
        return view;
    }

    private void initView() {
        ViewUtil.initTitleMargin(view.findViewById(R.id.tabCRlTitleLayout));
        TabCClickListener tabCClickListener = new TabCClickListener();
        view.findViewById(R.id.tabCIvMenu).setOnClickListener(tabCClickListener);
        view.findViewById(R.id.tabCIvSearch).setOnClickListener(tabCClickListener);

    }

    /**
     * 点击事件监听
     */
    class TabCClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both icons act only when ManageActivity2.instance is set; otherwise the click does
            // nothing.
            switch (v.getId()) {
                case R.id.tabCIvMenu:
                    if (ManageActivity2.instance != null) {
                        onMenuAndSearchClickedListener = ManageActivity2.instance;
                        onMenuAndSearchClickedListener.clickedMenu();
                    }
                    break;
                case R.id.tabCIvSearch:
                    if (ManageActivity2.instance != null) {
                        onMenuAndSearchClickedListener = ManageActivity2.instance;
                        onMenuAndSearchClickedListener.clickedSearch(2);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears Fragment's private child manager field through reflection, so the next
            // getChildFragmentManager call builds a new manager instead of the one tied to the
            // previous host. If the field cannot be found or set, a RuntimeException is thrown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);

            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Leftmost visible page index as last reported by onPageScrolled.
     */
    private int index = 0;

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Strip labels, looked up by page position in getPageTitle.
         */
        private final String[] TITLES = {"全部", "BRAVIA商显", "Crystal LED黑彩晶", "工程", "商教",
                "家用", "虚拟仿真"};
        FragmentManager mFragmentManager;
        private List<CaseFragment> list;

        public MyPagerAdapter(FragmentManager fm, List<CaseFragment> list) {
            super(fm);
            this.mFragmentManager = fm;
            this.list = list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        /**
         * The item id is the position itself; FragmentPagerAdapter uses it in the tag that finds a
         * page fragment already added to the manager, and calls getItem only when it finds none.
         */
        @Override
        public long getItemId(int aPosition) {
            return aPosition;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

    }

    /**
     * viewpage 滑动状态改变
     */
    private boolean ScrollState = false;
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            index = position;
            ScrollState = true;
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && ScrollState) {
                ScrollState = false;
            }
            Log.i("lz", "onPageScrollStateChanged--" + state);
            // Every state change, not only idle, re-enables clicks on the tab strip.
            mPagerSlidingTabStrip.setIsCanClicked(true);
        }
    };

    /**
     * 初始化标签栏
     */
    private void initPagerSlidingTabStrip() {
        // Binds the strip to the pager so its labels come from getPageTitle; the listener set
        // after it has only empty callbacks.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        initTabsValue();
    }

    /**
     * 对PagerSlidingTabStrip的各项属性进行赋值。
     */
    private void initTabsValue() {
        mPagerSlidingTabStrip.setIndicatorColorResource(R.color.tab_indicator_color);
        // Fully transparent, so no dividers show between tabs.
        mPagerSlidingTabStrip.setDividerColor(0x00000000);
        mPagerSlidingTabStrip.setBackgroundResource(R.color.tab_background);

        // Heights are given in dp and converted to pixels, and the int cast truncates: at density
        // 1.5, 1 dp gives 1.5 and becomes 1 px, while 2 dp gives 3 px.
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        mPagerSlidingTabStrip.setSelectedTextColorResource(R.color.tab_text_selected);
        mPagerSlidingTabStrip.setTextColorResource(R.color.slidingTabTextColorNormal);
    }

    @Override
    public void onStop() {
        // Re-enables strip clicks, as the scroll listener does, for the case where the fragment
        // stops before the pager reports a state change.
        mPagerSlidingTabStrip.setIsCanClicked(true);
        super.onStop();
    }
}

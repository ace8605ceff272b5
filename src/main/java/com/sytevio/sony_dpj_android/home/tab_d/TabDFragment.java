/*
 * Products tab: a title bar with menu and search buttons above a tab strip, and a pager with one
 * ProductFragment per category title. The pager cannot be swiped, keeps every page alive, and the
 * strip is bound to it after the adapter is set. Menu and search clicks go to the main screen
 * through its static instance and are ignored when it is absent.
 */
package com.sytevio.sony_dpj_android.home.tab_d;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.TableConfig;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.home.tab_a.MyViewPager;
import com.sytevio.sony_dpj_android.home.tab_c.PagerSlidingTabStrip;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品: 标签栏下按产品分类分页 (与案例页相同的分类), 每页一个 ProductFragment
 */
public class TabDFragment extends Fragment {

    /**
     * 分类标签, 按 ModelType.map 对应分类代码
     */
    public static final String[] TITLES = {"全部", "BRAVIA商显", "Crystal LED黑彩晶", "工程", "商教", "家用"};

    private View view;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private MyViewPager mViewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 产品列表缓存表, 在各页读写之前建好
        ((MyApplication) getContext().getApplicationContext()).db.createTable(TableConfig.tableProduct,
                TableConfig.tableProductColumn1, TableConfig.tableProductColumn2, TableConfig.tableProductColumn3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated again on each call, so the child fragments, pager and strip are
        // rebuilt every time.
        view = inflater.inflate(R.layout.fragment_tab_d, container, false);

        ViewUtil.initTitleMargin(view.findViewById(R.id.tabDRlTitleLayout));
        TabDClickListener clickListener = new TabDClickListener();
        view.findViewById(R.id.tabDIvMenu).setOnClickListener(clickListener);
        view.findViewById(R.id.tabDIvSearch).setOnClickListener(clickListener);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.fragment_product_tabs);
        mViewPager = (MyViewPager) view.findViewById(R.id.fragment_product_pager);
        // 不能左右滑动, 只能点标签切换
        mViewPager.setIsScroll(false);
        // Index i becomes the fragment's position, which selects TITLES[i] for its category code
        // and its cache rows.
        List<ProductFragment> list = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            list.add(ProductFragment.newInstance(i));
        }
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), list));
        // 所有页面常驻, 切换标签不会丢失已加载的列表
        mViewPager.setOffscreenPageLimit(TITLES.length - 1);
        // The strip reads the pager's adapter for the titles, so it is bound after setAdapter.
        initPagerSlidingTabStrip();
        return view;
    }

    private void initPagerSlidingTabStrip() {
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setIndicatorColorResource(R.color.tab_indicator_color);
        // Alpha 0 makes the dividers fully transparent.
        mPagerSlidingTabStrip.setDividerColor(0x00000000);
        mPagerSlidingTabStrip.setBackgroundResource(R.color.tab_background);
        // 1 dp is converted to pixels, so at density 3 the underline is 3 px and the 2 dp
        // indicator below is 6 px.
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        mPagerSlidingTabStrip.setSelectedTextColorResource(R.color.tab_text_selected);
        mPagerSlidingTabStrip.setTextColorResource(R.color.slidingTabTextColorNormal);
    }

    /**
     * 菜单和搜索交给主界面
     */
    class TabDClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // If the main screen is not alive, the click is ignored.
            if (ManageActivity2.instance == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.tabDIvMenu:
                    ManageActivity2.instance.clickedMenu();
                    break;
                case R.id.tabDIvSearch:
                    // 3: 搜索产品
                    ManageActivity2.instance.clickedSearch(3);
                    break;
            }
        }
    }

    class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The pre-built fragments, one per title, in TITLES order.
         */
        private List<ProductFragment> list;

        MyPagerAdapter(FragmentManager fm, List<ProductFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are taken from TITLES by index, so the list and TITLES must stay the same
            // length.
            return TITLES[position];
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
}

/*
 * Subclass of FragmentAdapter that adds nothing; pages come from the given fragment list and are
 * rebuilt on notifyDataSetChanged.
 */
package com.sytevio.sony_dpj_android.home.tab_a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 下载中心 (TabFFragment) 的ViewPager适配器: 与 FragmentAdapter 相同, 页面即传入的Fragment列表
 */
public class ViewPagerAdapter extends FragmentAdapter {

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}

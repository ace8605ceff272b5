/*
 * Pager adapter whose pages are the fragments in a caller-owned list, looked up by position each
 * time the pager needs one.
 */
package com.sytevio.sony_dpj_android.home.tab_a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器: 页面就是传入的Fragment列表 (按引用持有).
 * 调用者替换列表内容后 notifyDataSetChanged 会移除旧页面, 用列表中新的Fragment重建全部页面.
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every current page as gone, so notifyDataSetChanged destroys them
        // all and rebuilds from the list, even pages that did not change.
        return PagerAdapter.POSITION_NONE;
    }
}

/*
 * Builds a screen that pages among three child fragments, a book list, an app list and a video
 * list, with a row of radio buttons and a ViewPagerTab view kept in step with the pager.
 * onCreateView inflates the layout once and keeps it in view, so the pages, adapter and listeners
 * are built only on the first call and reused afterwards. Taps on the tab areas move the pager,
 * and swipes check the matching button through onPageSelected, so both paths end with the same
 * button checked. The menu icon forwards to ManageActivity2.instance when it exists, and the
 * search icon opens SearchBookActivity with a slide transition.
 */
package com.sytevio.sony_dpj_android.home.tab_f;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.home.main.OnMenuAndSearchClickedListener;
import com.sytevio.sony_dpj_android.home.tab_a.ViewPagerAdapter;
import com.sytevio.sony_dpj_android.home.tab_f.app.FragmentApp;
import com.sytevio.sony_dpj_android.home.tab_f.book.FragmentBook2;
import com.sytevio.sony_dpj_android.home.tab_f.video.FragmentVideo;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TabFFragment extends Fragment {

    private View view;

    private ViewPager mViewPager;

    private List<Fragment> fragmentList;
    private RadioButton btnApp;
    private RadioButton btnBook;
    private RadioButton btnVideo;

    private OnMenuAndSearchClickedListener onMenuAndSearchClickedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cached root is returned on later calls, which skips rebuilding the pager and its
        // adapter; it is inflated with a null parent, so the container's layout params are not
        // applied to it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tab_f, null);
            initFragmentList();
            initView();
        }

        return view;
    }

    /**
     * The insertion order fixes the page indexes: 0 is the book list, 1 the app list, 2 the video
     * list, and both onPageSelected and the click handler rely on these same numbers.
     */
    private void initFragmentList() {
        fragmentList = new ArrayList<>();
        FragmentBook2 fragmentBook = new FragmentBook2();
        FragmentApp fragmentApp = new FragmentApp();
        FragmentVideo fragmentVideo = new FragmentVideo();
        fragmentList.add(fragmentBook);
        fragmentList.add(fragmentApp);
        fragmentList.add(fragmentVideo);
    }

    private void initView() {
        ViewUtil.initTitleMargin(view.findViewById(R.id.tabFRlTitleLayout));
        TabFClickListener tabFClickListener = new TabFClickListener();
        view.findViewById(R.id.tabFIvMenu).setOnClickListener(tabFClickListener);
        view.findViewById(R.id.tabFIvSearch).setOnClickListener(tabFClickListener);
        view.findViewById(R.id.viewApp).setOnClickListener(tabFClickListener);
        view.findViewById(R.id.viewBook).setOnClickListener(tabFClickListener);
        view.findViewById(R.id.viewVideo).setOnClickListener(tabFClickListener);

        mViewPager = (ViewPager) view.findViewById(R.id.tabFViewPager);
        // A limit of 2 keeps both neighbours of the current page alive, so with three pages all
        // three child fragments stay created while the user swipes.
        mViewPager.setOffscreenPageLimit(2);
        // The child fragment manager is used because these pages are nested inside this fragment
        // rather than the activity.
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragmentList);
        mViewPager.setAdapter(pagerAdapter);

        btnApp = (RadioButton) view.findViewById(R.id.tabFBtnApp);
        btnBook = (RadioButton) view.findViewById(R.id.tabFBtnBook);
        btnVideo = (RadioButton) view.findViewById(R.id.tabFBtnVideo);

        btnApp.setTextSize(15.0F);
        btnBook.setTextSize(15.0F);
        btnVideo.setTextSize(15.0F);

        // Page 0 is the book list, so the book button starts checked to match the pager's first
        // item.
        btnBook.setChecked(true);

        // Both calls need mViewPager, its adapter and the three buttons to be assigned already, so
        // they must stay after the lines above.
        initViewPagerSelectListener();

        initPagerTab();
    }

    private void initPagerTab() {
        ViewPagerTab mViewPagerTab = (ViewPagerTab) view.findViewById(R.id.tabFViewPagerTab);
        mViewPagerTab.setViewPager(mViewPager);
        ImageView childView = new ImageView(getContext());
        // Zero width with weight 1 lets the child share the row's width by weight; the height of 2
        // is in pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 2, 1f);
        childView.setBackgroundResource(R.drawable.line_back);
        childView.setLayoutParams(params);
        mViewPagerTab.addView(childView);
    }


    private void initViewPagerSelectListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 to 2 change a button; any other position leaves the check state
                // as it is.
                switch (position) {
                    case 0:
                        btnBook.setChecked(true);
                        break;
                    case 1:
                        btnApp.setChecked(true);
                        break;
                    case 2:
                        btnVideo.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * One instance serves all five clickable views and dispatches on the view id.
     */
    class TabFClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tabFIvMenu:
                    // instance is a static reference; while it is null the menu tap does nothing.
                    if (ManageActivity2.instance != null) {
                        onMenuAndSearchClickedListener = ManageActivity2.instance;
                        onMenuAndSearchClickedListener.clickedMenu();
                    }
                    break;
                case R.id.tabFIvSearch:
                    startActivity(new Intent(getContext(), SearchBookActivity.class));
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    break;
                // Checking the button before setCurrentItem means the onPageSelected call that
                // follows checks the same button again, so the state ends the same.
                case R.id.viewBook:
                    btnBook.setChecked(true);
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.viewApp:
                    btnApp.setChecked(true);
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.viewVideo:
                    btnVideo.setChecked(true);
                    mViewPager.setCurrentItem(2);
                    break;
            }
        }
    }
}

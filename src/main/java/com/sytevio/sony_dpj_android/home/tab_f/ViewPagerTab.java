package com.sytevio.sony_dpj_android.home.tab_f;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Indicator strip under the tab areas. Its single child (added by the caller after setViewPager)
 * is one page wide and slides with the pager: at page 1 with half a page scrolled it sits 1.5
 * child widths from the left.
 */
public class ViewPagerTab extends LinearLayout {

    private int position;
    private float positionOffset;

    public ViewPagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * One page's share of the width per page (weightSum = page count), and the indicator follows
     * the pager's scrolling; the pager's other listeners keep working.
     */
    public void setViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter or no pages, the weightSum is left as it was.
        if (adapter != null && adapter.getCount() > 0) {
            setWeightSum(adapter.getCount());
        }
        // Starts at the current page, so the indicator is right before the first scroll.
        position = viewPager.getCurrentItem();
        positionOffset = 0;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ViewPagerTab.this.position = position;
                ViewPagerTab.this.positionOffset = positionOffset;
                moveIndicator();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The child may be added or resized after the last scroll, so it is placed again here.
        moveIndicator();
    }

    private void moveIndicator() {
        // With no child yet there is nothing to move; onLayout places it once it is added.
        if (getChildCount() == 0) {
            return;
        }
        View indicator = getChildAt(0);
        // Example: page 2, offset 0.25 and a 120 px child give a shift of 270 px.
        indicator.setTranslationX((position + positionOffset) * indicator.getWidth());
    }
}

/*
 * ViewPager whose swiping can be switched off; while it is off, jumps through setCurrentItem(int)
 * happen without animation.
 */
package com.sytevio.sony_dpj_android.home.tab_a;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭滑动的ViewPager: setIsScroll(false) 时不响应手指滑动, setCurrentItem(int) 直接跳转不带动画
 * (首页Banner循环时从首尾的复制页跳回真实页用); setIsScroll(true) 时与ViewPager相同.
 */
public class MyViewPager extends ViewPager {

    private boolean isScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false both here and in onTouchEvent lets touches pass through to children and
        // parents instead of turning pages.
        return isScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScroll && super.onTouchEvent(ev);
    }

    /**
     * Only this overload is changed; setCurrentItem(int, boolean) still follows the caller's
     * choice.
     */
    @Override
    public void setCurrentItem(int item) {
        if (isScroll) {
            super.setCurrentItem(item);
        } else {
            super.setCurrentItem(item, false);
        }
    }
}

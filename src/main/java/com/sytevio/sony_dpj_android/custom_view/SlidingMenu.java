/*
 * Horizontal scroller holding a menu and a content pane side by side; the menu is 4/5 of the
 * view's width and the content a full width, and scrolling by the menu width hides the menu.
 * Finger gestures are ignored, so only toggle() moves it.
 */
package com.sytevio.sony_dpj_android.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单: 唯一子View为横向LinearLayout, 其中第一个为菜单, 第二个为内容; toggle() 打开或关闭菜单
 */
public class SlidingMenu extends HorizontalScrollView {
    private int menuWidth;
    private boolean isOpen;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        if (wrapper != null && wrapper.getChildCount() >= 2) {
            // Widths are set before super.onMeasure so they apply in this same pass; at 1080 px
            // the menu is 864 px and the closed state scrolls to 864.
            menuWidth = width * 4 / 5;
            wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
            wrapper.getChildAt(1).getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After a layout change the scroll position is reset to match isOpen, without animation.
        if (changed) scrollTo(isOpen ? 0 : menuWidth, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public void toggle() {
        isOpen = !isOpen;
        smoothScrollTo(isOpen ? 0 : menuWidth, 0);
    }
}

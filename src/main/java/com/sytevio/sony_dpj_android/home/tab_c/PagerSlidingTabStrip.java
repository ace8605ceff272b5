/*
 * Tab strip kept in step with a ViewPager. setViewPager checks for an adapter, registers a
 * PageListener and builds one TextView tab per page in tabsContainer. Scroll callbacks update
 * currentPosition and currentPositionOffset, which onDraw uses to slide the indicator and
 * scrollToChild uses to keep the tab in view. onPageSelected updates selectedPosition, which sets
 * only the text colors. Every pager callback is also forwarded to the optional delegate listener.
 */
package com.sytevio.sony_dpj_android.home.tab_c;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分类标签栏: 每个 ViewPager 页面一个文字标签 (标题来自 adapter 的 getPageTitle),
 * 点击标签切换页面 (setIsCanClicked(false) 时不响应), 指示条跟随页面滑动, 选中的标签用选中文字颜色。
 * 标签总宽度不足一屏时平分宽度, 超出时可横向滚动并让选中的标签保持可见。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Single horizontal row holding all tabs; it is the only child of this scroll view.
     */
    private final LinearLayout tabsContainer;
    private final Paint rectPaint;
    private final Paint dividerPaint;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    private int tabCount;
    /**
     * Page at the left of the current scroll and the fraction moved toward the next page, both
     * from onPageScrolled; they drive the indicator.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Page last reported as selected; it decides which tab gets selectedTextColor.
     */
    private int selectedPosition = 0;
    /**
     * Last scrollX applied, so repeated requests to scroll to the same spot are skipped.
     */
    private int lastScrollX = 0;

    /**
     * The indicator and the selected text share one default color; the underline and the dividers
     * share another.
     */
    private int indicatorColor = 0xFFFF9800;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int tabPadding;
    private int scrollOffset;
    private int textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFFFF9800;

    private boolean isCanClicked = true;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // fillViewport stretches the row to the view's width when the tabs are narrower, and
        // setWillNotDraw(false) is needed for onDraw to run on this container.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Sizes are given in dp, or sp for text, and converted to pixels once here.
        indicatorHeight = dp(2);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        dividerWidth = dp(1);
        tabPadding = dp(14);
        scrollOffset = dp(52);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    /**
     * Converts dp to pixels, truncating toward zero.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 绑定 ViewPager 并按它的 adapter 建立标签
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Each call adds another PageListener to the pager, so binding twice reports every event
        // twice.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * 页面变化事件会转发给这个监听
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        // Rebuilds every tab from the adapter; a null title becomes an empty tab.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
        // Posted because tab positions are known only after the new tabs are laid out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanClicked && pager != null) {
                    // The position is captured per tab, so each tab jumps to its own page.
                    pager.setCurrentItem(position);
                }
            }
        });
        // 宽度按文字, 权重1: 总宽不足一屏时 (fillViewport) 多余的宽度平分给各标签
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * Recolors all tabs; called after a selection change or a text color change.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Ignores positions with no tab, such as while the adapter has no pages.
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Keeps the target tab scrollOffset from the left edge: a tab at left 300 with
        // scrollOffset 156 px scrolls to 144. Page 0 with no offset scrolls to its own left, the
        // start of the strip.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // 底部整条细线
        rectPaint.setColor(underlineColor);
        // The underline spans the whole row, which may be wider than the view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // 指示条: 从当前标签向下一个标签按滑动比例过渡
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // With the current tab at 0 to 200, the next at 200 to 350 and offset 0.25, the line runs
        // from 50 to 237.5.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // 标签之间的分隔线
        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of every tab except the last, inset dividerPadding from
        // top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Stored before invalidate so the next draw places the indicator from these values.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (tabCount > 0 && position < tabCount) {
                // The pixel offset is that fraction of the current tab's width: 0.5 across a 200
                // px tab scrolls 100 px further.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When movement stops, the strip snaps to the settled page with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection is tracked apart from currentPosition, so text colors change once per page
            // rather than throughout the drag.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Only tab clicks are blocked; swiping the pager still changes pages.
     */
    public void setIsCanClicked(boolean isCanClicked) {
        this.isCanClicked = isCanClicked;
    }

    public void setIndicatorColorResource(int resId) {
        // Resource colors are resolved at call time; invalidate redraws with the new value.
        this.indicatorColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setSelectedTextColorResource(int resId) {
        this.selectedTextColor = ContextCompat.getColor(getContext(), resId);
        // Text colors are set on the tab views directly, so the tabs are recolored now rather than
        // on the next draw.
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        this.textColor = ContextCompat.getColor(getContext(), resId);
        updateTabStyles();
    }
}

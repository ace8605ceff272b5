/*
 * Wraps a StaggeredGridView in the pull-to-refresh base class, which calls createRefreshableView
 * to build the inner grid it manages.
 */
package com.sytevio.sony_dpj_android.menu.collection;

import android.content.Context;
import android.util.AttributeSet;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 下拉刷新、上拉加载的瀑布流（案例列表）
 * The XML attributes (column_count, item_margin...) reach the inner StaggeredGridView.
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {

    /**
     * Only the (Context, AttributeSet) constructor is declared, so the view can be built from XML
     * but not from a Context alone.
     */
    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        return new StaggeredGridView(context, attrs);
    }
}

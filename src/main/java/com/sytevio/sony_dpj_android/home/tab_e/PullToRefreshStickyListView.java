package com.sytevio.sony_dpj_android.home.tab_e;

import android.content.Context;
import android.util.AttributeSet;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 下拉刷新、上拉加载的分组列表（活动列表）
 * The list gets no extra rows: item positions are list indexes. The XML attributes (divider...)
 * reach the inner StickyListHeadersListView.
 */
public class PullToRefreshStickyListView extends PullToRefreshAdapterViewBase<StickyListHeadersListView> {

    /**
     * Only the XML constructor exists, so this view is made from a layout and not built in code
     * from a context alone.
     */
    public PullToRefreshStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
        return new StickyListHeadersListView(context, attrs);
    }
}

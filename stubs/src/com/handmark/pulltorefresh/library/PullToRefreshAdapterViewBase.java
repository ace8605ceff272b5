/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): pull-to-refresh over an
 * AbsListView (list, grid), with the adapter-view calls the app makes on the wrapper.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * The library's class also has setOnLastItemVisibleListener and setOnScrollListener; this stub has
 * neither.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** Positions are those of the refreshable view (a list counts its header rows). */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** The refreshable view shows this view instead of itself while its adapter is empty. */
    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        if (view.getVisibility() != View.VISIBLE || view.getChildCount() == 0) {
            return true;
        }
        if (view.getFirstVisiblePosition() > 0) {
            return false;
        }
        int top = Integer.MAX_VALUE;
        for (int i = 0; i < view.getChildCount(); i++) {
            top = Math.min(top, view.getChildAt(i).getTop());
        }
        return top >= view.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        if (view.getVisibility() != View.VISIBLE || view.getChildCount() == 0) {
            return true;
        }
        if (view.getLastVisiblePosition() < view.getCount() - 1) {
            return false;
        }
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < view.getChildCount(); i++) {
            bottom = Math.max(bottom, view.getChildAt(i).getBottom());
        }
        return bottom <= view.getHeight() - view.getPaddingBottom();
    }
}

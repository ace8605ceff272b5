/*
 * Static helpers that fit views to the status bar, make a view's click finish its activity, and
 * give pull-to-refresh widgets Chinese labels. Both status-bar helpers use the integer
 * SPUtil.getInt returns for StringConfig.stateBarHeight and write the layout params back so the
 * change applies. The four initPullToRefreshText overloads make the same six label calls on
 * different widget types.
 */
package com.sytevio.sony_dpj_android.utils;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.home.tab_e.PullToRefreshStickyListView;
import com.sytevio.sony_dpj_android.menu.collection.PullToRefreshStaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * View控制器
 */
public class ViewUtil {

    /**
     * 给title增加top边距为状态栏的高度
     *
     * @param view
     */
    public static void initTitleMargin(View view) {
        // The cast throws ClassCastException unless the parent gives this view margin-capable
        // params, such as LinearLayout or RelativeLayout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = SPUtil.getInt(StringConfig.stateBarHeight);
        // Writing the params back makes the view request a new layout; changing the object alone
        // does not trigger one.
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置状态 高度
     *
     * @param view
     */
    public static void setStateBarHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Sets the height rather than a margin, so any ViewGroup.LayoutParams works here without a
        // cast.
        layoutParams.height = SPUtil.getInt(StringConfig.stateBarHeight);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 返回键结束界面
     *
     * @param view
     * @param activity
     */
    public static void finishActivity(View view, final AppCompatActivity activity) {
        // Replaces any click listener already set on view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener holds a reference to activity for as long as the view keeps it.
                activity.finish();
            }
        });
    }

    /**
     * PullToRefreshListView初始化中文提示
     *
     * @param refreshListView
     */
    public static void initPullToRefreshText(PullToRefreshListView refreshListView) {
        // 设置PullRefreshListView上提加载时的加载提示
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多");
        // Each call returns a proxy over the end-side layouts; the pull, release and refreshing
        // labels show in turn as the user drags, passes the trigger distance and lets go.
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载更多");
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多数据");
        // 设置PullRefreshListView下拉刷新时的提示
        refreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
        // (true, false) selects only the start-side header layouts, so these calls leave the
        // footer labels set above unchanged.
        refreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
        refreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据");
    }

    /**
     * PullToRefreshGridView初始化中文提示
     *
     * @param refreshGridView
     */
    public static void initPullToRefreshText(PullToRefreshGridView refreshGridView) {
        // 设置上提加载时的加载提示
        refreshGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多");
        // Same text as the ListView overload; the four overloads must be edited together to keep
        // the wording consistent.
        refreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载更多");
        refreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多数据");
        // 设置下拉刷新时的提示
        refreshGridView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
        // Header labels, chosen by (true, false), as in the ListView overload.
        refreshGridView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
        refreshGridView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据");
    }

    /**
     * PullToRefreshStaggeredGridView初始化中文提示
     *
     * @param refreshGridView
     */
    public static void initPullToRefreshText(PullToRefreshStaggeredGridView refreshGridView) {
        // 设置上提加载时的加载提示
        refreshGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多");
        // Same end-side labels as the other overloads, applied to the staggered grid.
        refreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载更多");
        refreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多数据");
        // 设置下拉刷新时的提示
        refreshGridView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
        // Start-side labels, matching the other overloads.
        refreshGridView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
        refreshGridView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据");
    }

    /**
     * PullToRefreshStickyListView初始化中文提示
     *
     * @param refreshStickyListView
     */
    public static void initPullToRefreshText(PullToRefreshStickyListView refreshStickyListView) {
        // 设置上提加载时的加载提示
        refreshStickyListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多");
        // Same end-side labels as the other overloads, applied to the sticky list.
        refreshStickyListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载更多");
        refreshStickyListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多数据");
        // 设置下拉刷新时的提示
        refreshStickyListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
        // Start-side labels, matching the other three overloads.
        refreshStickyListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
        refreshStickyListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据");
    }

}

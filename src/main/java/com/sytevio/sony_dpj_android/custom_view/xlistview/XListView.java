package com.sytevio.sony_dpj_android.custom_view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView with switches for pull-down refresh and pull-up loading and a listener for both.
 * Its only user (TabAFragment) turns both pulls off, so no pull gesture is followed here: the
 * switches and the listener are kept, and stopRefresh() ends a refresh (nothing while idle).
 */
public class XListView extends ListView {

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mPullRefreshing;
    private IXListViewListener mListViewListener;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Turning refresh off also ends a refresh in progress.
            mPullRefreshing = false;
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /** 停止刷新 */
    public void stopRefresh() {
        // Only clears the flag, so calling it while no refresh is running has no effect.
        mPullRefreshing = false;
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}

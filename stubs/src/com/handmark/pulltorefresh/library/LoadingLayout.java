/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the line shown at the
 * start or the end of a pull-to-refresh view while it is pulled or refreshing.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One line of text; its label follows the pull state (pulling, far enough to release, refreshing).
 * Hidden (GONE) when idle.
 */
class LoadingLayout extends TextView implements ILoadingLayout {

    static final int STATE_RESET = 0;
    static final int STATE_PULL = 1;
    static final int STATE_RELEASE = 2;
    static final int STATE_REFRESHING = 3;

    private CharSequence mPullLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mRefreshingLabel;
    private int mState = STATE_RESET;

    /**
     * Only a line of text here, whereas the library's loading layout is an abstract FrameLayout
     * that also shows an image and a progress indicator.
     */
    LoadingLayout(Context context, boolean start) {
        super(context);
        mPullLabel = start ? "Pull to refresh..." : "Pull to load more...";
        mReleaseLabel = start ? "Release to refresh..." : "Release to load more...";
        mRefreshingLabel = "Loading...";
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(Color.GRAY);
        // While idle the line is GONE and takes no space, whereas the library keeps its layout in
        // place just past the edge and scrolls it into view.
        setVisibility(View.GONE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        showState();
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
        showState();
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
        showState();
    }

    int getState() {
        return mState;
    }

    void setState(int state) {
        mState = state;
        showState();
    }

    private void showState() {
        switch (mState) {
            case STATE_PULL:
                setText(mPullLabel);
                break;
            case STATE_RELEASE:
                setText(mReleaseLabel);
                break;
            case STATE_REFRESHING:
                setText(mRefreshingLabel);
                break;
            default:
                break;
        }
        int visibility = mState == STATE_RESET ? View.GONE : View.VISIBLE;
        if (getVisibility() != visibility) {
            setVisibility(visibility);
        }
    }
}

/*
 * Stand-in for Android-PullToRefresh 2.1.1 (com.handmark.pulltorefresh.library), plus the autoRefresh(), isHeaderShown() and isFooterShown() the app calls.
 * Tests: pass ACTION_DOWN, ACTION_MOVE, ACTION_UP (MotionEvent.obtain) to ptr.dispatchTouchEvent(); moving 300px (anything over 80dp) down with the list at its top (mode PULL_FROM_START or BOTH) or up with it at its bottom (PULL_FROM_END or BOTH)
 * calls the listener synchronously inside the ACTION_UP dispatch (no looper idling needed); setRefreshing(true) and autoRefresh() also call it synchronously, as a pull from the start.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A LinearLayout holding, in scroll direction order, the start line (header), the refreshable view
 * made by the subclass and the end line (footer). Pulling past the start or the end of the
 * refreshable view by touch, or {@link #setRefreshing(boolean)} / {@link #autoRefresh()}, shows the
 * line of that end with its refreshing label and calls the listener; {@link #onRefreshComplete()}
 * hides it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends may be pulled. */
    public enum Mode {
        /** No pulling. setRefreshing/autoRefresh still work. */
        DISABLED,
        /** Pull down at the top (or right at the left) only. */
        PULL_FROM_START,
        /** Pull up at the bottom (or left at the right) only. */
        PULL_FROM_END,
        /** Both ends. */
        BOTH
    }

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The finger travels this many times the pulled distance. */
    private static final float FRICTION = 2f;
    /** Pulled distance (after friction) from which letting go starts a refresh. */
    private static final int REFRESH_DISTANCE_DP = 40;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final boolean mVertical;
    private final int mTouchSlop;
    private final float mRefreshDistance;

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private boolean mRefreshing;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private boolean mDragging;
    private Mode mDragEnd;
    private float mInitialMotion;
    private float mInitialCross;
    private float mPulled;

    /**
     * Unlike the library, no ptr XML attributes (such as ptrMode) are read here, so the mode
     * always starts as PULL_FROM_START and only setMode changes it.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFRESH_DISTANCE_DP,
                context.getResources().getDisplayMetrics());
        mVertical = getPullToRefreshScrollDirection() != Orientation.HORIZONTAL;
        setOrientation(mVertical ? VERTICAL : HORIZONTAL);

        mRefreshableView = createRefreshableView(context, attrs);
        // The XML attributes go to the refreshable view too; the id and the padding stay with one
        // of the two only, so that findViewById finds this view and the padding is not doubled.
        if (getId() != View.NO_ID && mRefreshableView.getId() == getId()) {
            mRefreshableView.setId(View.NO_ID);
        }
        if (attrs != null) {
            setPadding(0, 0, 0, 0);
        }

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        addView(mHeaderLayout, lineParams());
        addView(mRefreshableView, mVertical
                ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                : new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        addView(mFooterLayout, lineParams());
    }

    private LayoutParams lineParams() {
        return mVertical
                ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Makes the view that scrolls and is refreshed; called once, from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first content, so a pull from the start may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last content, so a pull from the end may begin. */
    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode == null ? Mode.PULL_FROM_START : mode;
        if (mDragging) {
            mDragging = false;
            lineFor(mDragEnd).setState(LoadingLayout.STATE_RESET);
        }
        if (!mRefreshing) {
            mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        }
    }

    public Mode getMode() {
        return mMode;
    }

    /** The end of the refresh running now (or of the last one): PULL_FROM_START or PULL_FROM_END. */
    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Same as {@code setRefreshing(true)}. */
    public void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Starts a refresh from the start end (header line shown, listener called at once), whatever
     * the mode. Does nothing while a refresh runs. The argument (scroll to the line) makes no
     * difference here: the line is always in view.
     */
    public void setRefreshing(boolean doScroll) {
        if (!mRefreshing) {
            startRefresh(Mode.PULL_FROM_START);
        }
    }

    /**
     * Starts a refresh from the start end like {@link #setRefreshing(boolean)}, but also while a
     * refresh runs: that one is ended and the listener is called again.
     */
    public void autoRefresh() {
        if (mRefreshing) {
            onRefreshComplete();
        }
        startRefresh(Mode.PULL_FROM_START);
    }

    /** Ends the refresh: the header or footer line is hidden. */
    public void onRefreshComplete() {
        // The library scrolls the line out of view with an animation; here it is hidden at once.
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderLayout.setState(LoadingLayout.STATE_RESET);
            mFooterLayout.setState(LoadingLayout.STATE_RESET);
        }
    }

    /** True while the start line shows: a pull from the start, or a refresh that came from it. */
    public boolean isHeaderShown() {
        return mHeaderLayout.getState() != LoadingLayout.STATE_RESET;
    }

    /** True while the end line shows: a pull from the end, or a refresh that came from it. */
    public boolean isFooterShown() {
        return mFooterLayout.getState() != LoadingLayout.STATE_RESET;
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.add(mHeaderLayout);
        }
        if (includeEnd) {
            proxy.add(mFooterLayout);
        }
        return proxy;
    }

    private LoadingLayout lineFor(Mode end) {
        return end == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    private void startRefresh(Mode end) {
        mDragging = false;
        mRefreshing = true;
        mCurrentMode = end;
        lineFor(end == Mode.PULL_FROM_END ? Mode.PULL_FROM_START : Mode.PULL_FROM_END)
                .setState(LoadingLayout.STATE_RESET);
        lineFor(end).setState(LoadingLayout.STATE_REFRESHING);
        // The library calls the listener once its scroll to the line has finished; here it is
        // always called synchronously, before this method returns.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (end == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /*------------------------ touch: pulling past an end ------------------------*/

    private boolean pullEnabled() {
        return mMode != Mode.DISABLED && !mRefreshing && isEnabled();
    }

    private float motion(MotionEvent event) {
        return mVertical ? event.getY() : event.getX();
    }

    private float cross(MotionEvent event) {
        return mVertical ? event.getX() : event.getY();
    }

    private void startGesture(MotionEvent event) {
        mInitialMotion = motion(event);
        mInitialCross = cross(event);
        mDragging = false;
        mPulled = 0;
    }

    /** Begins a pull once the finger has gone past the touch slop towards an end that is ready. */
    private void tryStartDrag(MotionEvent event) {
        float diff = motion(event) - mInitialMotion;
        float crossDiff = Math.abs(cross(event) - mInitialCross);
        if (Math.abs(diff) <= mTouchSlop || Math.abs(diff) <= crossDiff) {
            return;
        }
        if (diff > 0 && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart()) {
            mDragging = true;
            mDragEnd = Mode.PULL_FROM_START;
        } else if (diff < 0 && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd()) {
            mDragging = true;
            mDragEnd = Mode.PULL_FROM_END;
        }
        if (mDragging) {
            updatePull(event);
        }
    }

    private void updatePull(MotionEvent event) {
        float diff = motion(event) - mInitialMotion;
        float pulled = (mDragEnd == Mode.PULL_FROM_END ? -diff : diff) / FRICTION;
        mPulled = Math.max(0f, pulled);
        lineFor(mDragEnd).setState(mPulled >= mRefreshDistance
                ? LoadingLayout.STATE_RELEASE : LoadingLayout.STATE_PULL);
    }

    private void endDrag(boolean release) {
        mDragging = false;
        if (release && mPulled >= mRefreshDistance) {
            startRefresh(mDragEnd);
        } else {
            lineFor(mDragEnd).setState(LoadingLayout.STATE_RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullEnabled()) {
            mDragging = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    tryStartDrag(event);
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    endDrag(event.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return false;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. the list is hidden by its empty
                // view): the pull is then followed here.
                startGesture(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    tryStartDrag(event);
                } else {
                    updatePull(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    endDrag(event.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
            default:
                return true;
        }
    }
}

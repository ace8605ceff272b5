/*
 * Stand-in for overscroll-decor (me.everything.android.ui.overscroll): the vertical bounce set up
 * by OverScrollDecoratorHelper. While the view is scrolled to an edge and the finger keeps pulling
 * away from it, the view follows the finger (a third of the way) instead of scrolling; on release
 * it springs back. Taps and normal scrolling go to the view untouched.
 */
package me.everything.android.ui.overscroll;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

class VerticalOverScrollBounce implements View.OnTouchListener {

    private static final float RESISTANCE = 3f;
    private static final long BOUNCE_BACK_MS = 250;

    private final View mView;
    private final int mTouchSlop;

    /** Down time of the gesture being followed; a new one may start with a DOWN seen by a child. */
    private long mDownTime = -1;
    private boolean mOverScrolling;
    private float mDownRawY;
    private float mLastRawY;
    private float mAnchorRawY;

    VerticalOverScrollBounce(View view) {
        mView = view;
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates: the view's own ones move with its translation.
        float rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownTime = event.getDownTime();
                mOverScrolling = false;
                mDownRawY = rawY;
                mLastRawY = rawY;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (event.getDownTime() != mDownTime) {
                    // The view took over the gesture from a child: the DOWN went there.
                    mDownTime = event.getDownTime();
                    mOverScrolling = false;
                    mDownRawY = rawY;
                    mLastRawY = rawY;
                    return false;
                }
                return onMove(event, rawY);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOverScrolling) {
                    mOverScrolling = false;
                    mView.animate().translationY(0f).setDuration(BOUNCE_BACK_MS)
                            .setInterpolator(new DecelerateInterpolator()).start();
                    return true;
                }
                return false;
            default:
                return mOverScrolling;
        }
    }

    private boolean onMove(MotionEvent event, float rawY) {
        float step = rawY - mLastRawY;
        mLastRawY = rawY;
        if (!mOverScrolling) {
            boolean pastSlop = Math.abs(rawY - mDownRawY) > mTouchSlop;
            boolean atTop = step > 0 && !mView.canScrollVertically(-1);
            boolean atBottom = step < 0 && !mView.canScrollVertically(1);
            if (!pastSlop || !(atTop || atBottom)) {
                return false;
            }
            // From here the view only moves; it is told the gesture is over so that it neither
            // scrolls nor takes the touch for a click or a long press.
            mOverScrolling = true;
            mView.animate().cancel();
            mAnchorRawY = rawY - step - mView.getTranslationY() * RESISTANCE;
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mView.onTouchEvent(cancel);
            cancel.recycle();
        }
        float offset = (rawY - mAnchorRawY) / RESISTANCE;
        float current = mView.getTranslationY();
        if (current != 0f && Math.signum(offset) != Math.signum(current)) {
            // Dragged back past the resting place: the view scrolls normally again, from a new DOWN.
            mView.setTranslationY(0f);
            mOverScrolling = false;
            MotionEvent down = MotionEvent.obtain(event);
            down.setAction(MotionEvent.ACTION_DOWN);
            mView.onTouchEvent(down);
            down.recycle();
            return false;
        }
        mView.setTranslationY(offset);
        return true;
    }
}

/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a left side menu behind the
 * activity's content, shown and hidden by toggle(), configured in code only.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Two layers: the menu ("behind", width = this view's width minus the behind offset) and the
 * content ("above", full size, drawn on top). Showing the menu slides the content aside by the
 * menu's width, which uncovers the menu; its views then take the touches. While the menu shows, a
 * tap on the part of the content still in view hides it again. There is no swiping (the only touch
 * mode is TOUCHMODE_NONE).
 */
public class SlidingMenu extends FrameLayout {

    /** The menu is on the left of the content. */
    public static final int LEFT = 0;
    /** Swipes on the content do not move the menu. */
    public static final int TOUCHMODE_NONE = 2;
    /** attachToActivity: the content below the title/action bar slides. */
    public static final int SLIDING_CONTENT = 1;

    /** Draw-time transformation of a layer, by how far the menu is open (0 closed .. 1 open). */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private static final long SLIDE_MS = 250;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final Paint mFadePaint = new Paint();

    private int mBehindOffset;
    private float mBehindScrollScale = 0.33f;
    private float mFadeDegree;
    private CanvasTransformer mBehindTransformer;
    private CanvasTransformer mAboveTransformer;

    private boolean mShowing;
    private float mPercentOpen;
    private ValueAnimator mAnimator;
    private boolean mClosingTap;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFadePaint.setColor(Color.BLACK);
    }

    /** Only LEFT is offered. */
    public void setMode(int mode) {
        // The library also accepts RIGHT and LEFT_RIGHT; here every mode but LEFT throws.
        if (mode != LEFT) {
            throw new IllegalArgumentException("SlidingMenu mode must be LEFT");
        }
    }

    /** Only TOUCHMODE_NONE is offered. */
    public void setTouchModeAbove(int touchMode) {
        // The library also accepts TOUCHMODE_MARGIN and TOUCHMODE_FULLSCREEN, which let swipes
        // open the menu; here they throw.
        if (touchMode != TOUCHMODE_NONE) {
            throw new IllegalArgumentException("SlidingMenu touch mode must be TOUCHMODE_NONE");
        }
    }

    /**
     * Moves the activity's content (the children of android.R.id.content) into the sliding layer and
     * puts this view in its place, so activity.findViewById still finds every view, the menu's too.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        // The library also accepts SLIDING_WINDOW. actionbarOverlay is ignored here, while the
        // library uses it to skip its system-window padding.
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
        }
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu is already attached");
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Every child moves here; the library moves only the first child of the content view.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            content.removeViewAt(0);
            if (params != null) {
                mAbove.addView(child, params);
            } else {
                mAbove.addView(child);
            }
        }
        // The content layer must hide the menu while closed: give it the window's background.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        Drawable background = a.getDrawable(0);
        a.recycle();
        if (background != null) {
            mAbove.setBackground(background);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout into the layer behind the content. */
    public void setMenu(int res) {
        mBehind.removeAllViews();
        View menu = LayoutInflater.from(getContext()).inflate(res, mBehind, false);
        mBehind.addView(menu);
    }

    /** How much of the content stays in view while the menu shows, in pixels. */
    public void setBehindOffset(int behindOffset) {
        mBehindOffset = behindOffset;
        requestLayout();
    }

    /** How far the menu moves while sliding, as a share of the content's movement. */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        applyPercent();
    }

    /** Darkening of the menu while closed (0 none .. 1 black), lightening as it opens. */
    public void setFadeDegree(float degree) {
        // No range check here; the library throws IllegalStateException for a degree outside 0..1.
        mFadeDegree = degree;
        invalidate();
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        mBehindTransformer = transformer;
        invalidate();
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        mAboveTransformer = transformer;
        invalidate();
    }

    /** Shows the menu when hidden, hides it when shown, sliding the content. */
    public void toggle() {
        mShowing = !mShowing;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mShowing) {
            mBehind.setVisibility(View.VISIBLE);
        }
        mAnimator = ValueAnimator.ofFloat(mPercentOpen, mShowing ? 1f : 0f);
        mAnimator.setDuration(SLIDE_MS);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPercentOpen = (Float) animation.getAnimatedValue();
                applyPercent();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && !mShowing) {
                    mBehind.setVisibility(View.INVISIBLE);
                }
            }
        });
        mAnimator.start();
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void applyPercent() {
        int width = menuWidth();
        mAbove.setTranslationX(mPercentOpen * width);
        mBehind.setTranslationX(-(1f - mPercentOpen) * width * mBehindScrollScale);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(width, widthMeasureSpec), getDefaultSize(height, heightMeasureSpec));
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        mBehind.layout(0, 0, Math.max(0, w - mBehindOffset), h);
        mAbove.layout(0, 0, w, h);
        applyPercent();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer transformer = child == mBehind ? mBehindTransformer : mAboveTransformer;
        boolean result;
        if (transformer != null && mPercentOpen > 0f) {
            int save = canvas.save();
            // The content's transformer works in the content's own coordinates: x = 0 is its left edge.
            float left = child == mAbove ? child.getLeft() + child.getTranslationX() : 0f;
            canvas.translate(left, 0);
            transformer.transformCanvas(canvas, mPercentOpen);
            canvas.translate(-left, 0);
            result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
        } else {
            result = super.drawChild(canvas, child, drawingTime);
        }
        if (child == mBehind && mFadeDegree > 0f && mPercentOpen > 0f && mPercentOpen < 1f) {
            mFadePaint.setAlpha((int) (255 * mFadeDegree * (1f - mPercentOpen)));
            canvas.drawRect(0, 0, menuWidth(), getHeight(), mFadePaint);
        }
        return result;
    }

    /** While the menu shows, a touch on the content still in view is kept from it and hides the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mClosingTap = mShowing && event.getX() >= mAbove.getX();
        }
        return mClosingTap || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mClosingTap) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mClosingTap = false;
            if (mShowing) {
                toggle();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mClosingTap = false;
        }
        return true;
    }
}

/*
 * Image button that fades to 60% opacity while pressed and returns to full opacity when released.
 */
package com.sytevio.sony_dpj_android.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变暗的图片按钮
 */
public class EffectButton extends ImageView {

    public EffectButton(Context context) {
        super(context);
    }

    public EffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs whenever the drawable state changes, which includes press and release.
        setAlpha(isPressed() ? 0.6f : 1f);
    }
}

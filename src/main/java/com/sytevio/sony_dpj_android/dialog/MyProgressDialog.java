/*
 * Shows a message beside an icon that spins while the dialog is open, using the dialog_progress
 * layout that every constructor inflates. onCreate runs on the first show: it attaches the layout,
 * finds the icon and the text, and builds the rotation once. Each show overload starts that
 * rotation and cancel stops it, so the icon only moves while the dialog is up.
 */
package com.sytevio.sony_dpj_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;

/**
 * Loading dialog with a spinning icon.
 */
public class MyProgressDialog extends Dialog {

    private View customView;

    private ImageView ivLoading;
    private RotateAnimation rotateAnimation;
    private String message = "";
    private TextView tvMessage;

    public MyProgressDialog(Context context) {
        super(context);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
    }

    public MyProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
    }

    protected MyProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
    }

    public MyProgressDialog(Context context, String message) {
        super(context);
        this.message = message;
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
    }

    public View getCustomView() {
        return customView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(customView);

        initView();
    }

    private void initView() {
        DialogLayoutUtil.initDialogWidth(this);

        ivLoading = (ImageView) findViewById(R.id.progressDialogIvLoading);
        // One full turn about the icon's own centre (0.5 of its width and height). The linear
        // interpolator keeps the speed constant at 1000 ms per turn, and the turn repeats until
        // the animation is cleared. Fill-after keeps the last frame in place instead of snapping
        // back.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        tvMessage = (TextView) findViewById(R.id.progressDialogTvMessage);
        tvMessage.setText(message);
    }

    @Override
    public void show() {
        // The animation starts after super.show() because ivLoading is only assigned in onCreate,
        // during the first show.
        super.show();
        this.setCanceledOnTouchOutside(false);
        ivLoading.startAnimation(rotateAnimation);
    }

    public void show(String message) {
        // Same order as show(): super.show() first so that tvMessage and ivLoading exist, then the
        // new text replaces the one from the constructor.
        super.show();
        this.setCanceledOnTouchOutside(false);
        tvMessage.setText(message);
        ivLoading.startAnimation(rotateAnimation);
    }

    @Override
    public void cancel() {
        super.cancel();
        // ivLoading is null until the first show.
        if (ivLoading != null) ivLoading.clearAnimation();
    }

}

/*
 * Shows a message with a sure and a cancel button, using the dialog_alert layout that every
 * constructor inflates. onCreate runs on the first show: it attaches the layout and finds the
 * views, so tvMessage exists only from then on. The text comes from the String constructor or from
 * show(String). The sure button closes the dialog and then notifies the callback, and the cancel
 * button only closes it.
 */
package com.sytevio.sony_dpj_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;

/**
 * Confirm/cancel alert.
 */
public class MyAlertDialog extends Dialog {

    private View customView;

    /**
     * Empty unless the String constructor sets it. initView reads it once, on the first show, so
     * later text changes have to go through show(String).
     */
    private String message = "";
    private TextView tvMessage;

    public MyAlertDialog(Context context) {
        super(context);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
    }

    public MyAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
    }

    protected MyAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
    }

    public MyAlertDialog(Context context, String message) {
        super(context);
        this.message = message;
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
    }

    private OnBtnSureCallBack onBtnSureCallBack;

    public void setOnBtnSureClickedListener(OnBtnSureCallBack onBtnSureCallBack) {
        this.onBtnSureCallBack = onBtnSureCallBack;
    }

    /**
     * Passing false does nothing. With true, a new thread waits 2000 ms and then cancels only if
     * the dialog is still showing, so a dialog the user already closed is left alone. An interrupt
     * during the wait skips the cancel.
     */
    public void setAutoCancel(boolean isAutoCancel) {
        if (isAutoCancel)
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(2000);
                        if (isShowing()) cancel();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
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

        tvMessage = (TextView) findViewById(R.id.alertDialogTvMessage);
        tvMessage.setText(message);

        findViewById(R.id.alertDialogTvSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled first and the callback runs afterwards; with no callback
                // set, the tap just closes the dialog.
                MyAlertDialog.this.cancel();
                if (onBtnSureCallBack != null) onBtnSureCallBack.btnSureClicked();
            }
        });

        findViewById(R.id.alertDialogTvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlertDialog.this.cancel();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        this.setCanceledOnTouchOutside(false);
    }

    public void show(String message) {
        // super.show() has to come first because on the first show it runs onCreate, which assigns
        // tvMessage; calling setText before it would hit a null field.
        super.show();
        tvMessage.setText(message);
        // Re-applied on every show, so tapping outside never closes this dialog, whichever show
        // overload is used.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public interface OnBtnSureCallBack {
        void btnSureClicked();
    }

}

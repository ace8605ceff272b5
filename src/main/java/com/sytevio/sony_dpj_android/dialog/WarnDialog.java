/*
 * Shows a message with a single sure button, using the dialog_warn layout that every constructor
 * inflates. onCreate runs on the first show: it attaches the layout, fills in the constructor
 * message, and wires the button to close the dialog and then notify the callback. show(String)
 * either replaces the text or, when the same text is shown again, closes the dialog. setAutoCancel
 * can close the dialog after a delay.
 */
package com.sytevio.sony_dpj_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;

/**
 * Single-button warning.
 */
public class WarnDialog extends Dialog {

    private View customView;

    private String message = "";
    private TextView tvMessage;

    public WarnDialog(Context context) {
        super(context);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_warn, null);
    }

    public WarnDialog(Context context, int themeResId) {
        super(context, themeResId);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_warn, null);
    }

    protected WarnDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_warn, null);
    }

    public WarnDialog(Context context, String message) {
        super(context);
        this.message = message;
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_warn, null);
    }

    private OnBtnSureCallBack onBtnSureCallBack;

    public void setOnBtnSureClickedListener(OnBtnSureCallBack onBtnSureCallBack) {
        this.onBtnSureCallBack = onBtnSureCallBack;
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one, such as the main thread. After 1500 ms the dialog is cancelled only if it is still
     * showing; passing false schedules nothing.
     */
    public void setAutoCancel(boolean isAutoCancel) {
        if (isAutoCancel) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        cancel();
                    }
                }
            }, 1500);
        }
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

        tvMessage = (TextView) findViewById(R.id.warnDialogTvMessage);
        tvMessage.setText(message);

        findViewById(R.id.warnDialogIvLoadingTvSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing comes before the callback; with no callback set, the tap just closes the
                // dialog.
                WarnDialog.this.cancel();
                if (onBtnSureCallBack != null) onBtnSureCallBack.btnSureClicked();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        this.setCanceledOnTouchOutside(false);
    }

    public void show(String message) {
        // On the first call isShowing() is false, so the else branch runs super.show(), and with
        // it onCreate, before tvMessage is touched. Only the on-screen text is trimmed before
        // comparing: with "Saved" displayed, show("Saved") closes the dialog, while show("Saved ")
        // keeps it open and sets the new text.
        if (isShowing()) {
            // Showing the same message again closes the dialog
            if (message.equals(tvMessage.getText().toString().trim())) {
                cancel();
            } else {
                super.show();
                tvMessage.setText(message);
                this.setCanceledOnTouchOutside(false);
            }
        } else {
            super.show();
            tvMessage.setText(message);
            this.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public interface OnBtnSureCallBack {
        void btnSureClicked();
    }

}

/*
 * Shows a bottom action dialog with cancel, download and share choices; the content view is
 * inflated in the constructor and attached in onCreate, which runs on the first show. The two
 * action buttons report to a single DownAppBtnClickListener set by the owner, and the dialog
 * cancels itself after each report. With no listener set, taps on those buttons do nothing and the
 * dialog stays open, while the cancel control closes it without any callback.
 */
package com.sytevio.sony_dpj_android.home.tab_f.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;

public class DownAppDialog extends Dialog {

    private View customView;

    /**
     * Returns the inflated content, which exists from construction, before show has run onCreate
     * and initView.
     */
    public View getCustomView() {
        return customView;
    }

    public DownAppDialog(Context context) {
        super(context);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_down_app, null);
    }

    public DownAppDialog(Context context, int theme) {
        super(context, theme);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_down_app, null);
    }

    protected DownAppDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content and click wiring are attached here rather than in the constructor, so they take
        // effect when the dialog is first shown.
        setContentView(customView);

        initView();
    }

    private void initView() {
        TextView tvCancel = (TextView) customView.findViewById(R.id.dialogShareTvCancel);

        // Cancel only closes the dialog; no owner callback is made.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        BtnClickListener btnClickListener = new BtnClickListener();
        customView.findViewById(R.id.downAppRbDown).setOnClickListener(btnClickListener);
        customView.findViewById(R.id.downAppRbShare).setOnClickListener(btnClickListener);
    }

    class BtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.downAppRbDown:
                    if (downAppBtnClickListener != null) {
                        downAppBtnClickListener.downApp();
                        // The owner's callback runs before cancel, so it acts while the dialog is
                        // still showing.
                        cancel();
                    }
                    break;
                case R.id.downAppRbShare:
                    if (downAppBtnClickListener != null) {
                        downAppBtnClickListener.shareApp();
                        cancel();
                    }
                    break;
            }
        }
    }

    //点击处理
    private DownAppBtnClickListener downAppBtnClickListener;

    public interface DownAppBtnClickListener {
        void downApp();

        void shareApp();
    }

    /**
     * Replaces any earlier listener; only one owner receives the button reports.
     */
    public void setDownAppBtnClickListener(DownAppBtnClickListener downAppBtnClickListener) {
        this.downAppBtnClickListener = downAppBtnClickListener;
    }
}

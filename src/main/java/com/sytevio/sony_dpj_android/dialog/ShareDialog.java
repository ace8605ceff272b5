/*
 * Presents five share targets and a cancel item from the dialog_share layout, and both public
 * constructors apply the CustomDimDialog2 style. onCreate runs on the first show: it attaches
 * customView and wires the items. Cancel only closes the dialog. Each target goes through one
 * shared BtnClickListener, which calls the matching method on the registered
 * OnShareBtnClickListener and then closes the dialog.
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

public class ShareDialog extends Dialog {

    private View customView;

    public View getCustomView() {
        return customView;
    }

    /**
     * This only takes effect if called before the first show, because onCreate reads customView
     * once. The replacement must contain the ids that initView looks up.
     */
    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public ShareDialog(Context context) {
        super(context, R.style.CustomDimDialog2);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, R.style.CustomDimDialog2);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
    }

    protected ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(customView);

        initView();
    }

    private void initView() {
        // The lookups go through customView directly; it was set as the content view just before,
        // so they find the same views the dialog shows.
        TextView tvCancel = (TextView) customView.findViewById(R.id.dialogShareTvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.this.cancel();
            }
        });

        BtnClickListener btnClickListener = new BtnClickListener();
        customView.findViewById(R.id.shareDialogRbQQ).setOnClickListener(btnClickListener);
        customView.findViewById(R.id.shareDialogRbSina).setOnClickListener(btnClickListener);
        customView.findViewById(R.id.shareDialogRbWxCircle).setOnClickListener(btnClickListener);
        customView.findViewById(R.id.shareDialogRbWxFriends).setOnClickListener(btnClickListener);
        customView.findViewById(R.id.shareDialogRbQZone).setOnClickListener(btnClickListener);
    }

    /**
     * Null until set. It is checked on every tap, so it can be set before or after the dialog is
     * shown.
     */
    private OnShareBtnClickListener onShareBtnClickListener;

    public void setOnShareBtnClickListener(OnShareBtnClickListener onShareBtnClickListener) {
        this.onShareBtnClickListener = onShareBtnClickListener;
    }

    /**
     * Each case calls the listener before cancelling, so the listener runs while the dialog is
     * still showing; with no listener, a tap just closes the dialog. Ids other than the five
     * targets match no case and change nothing.
     */
    class BtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shareDialogRbWxFriends:
                    if (onShareBtnClickListener != null) onShareBtnClickListener.wxFriends();
                    ShareDialog.this.cancel();
                    break;
                case R.id.shareDialogRbWxCircle:
                    if (onShareBtnClickListener != null) onShareBtnClickListener.wxCircle();
                    ShareDialog.this.cancel();
                    break;
                case R.id.shareDialogRbQQ:
                    if (onShareBtnClickListener != null) onShareBtnClickListener.qq();
                    ShareDialog.this.cancel();
                    break;
                case R.id.shareDialogRbQZone:
                    if (onShareBtnClickListener != null) onShareBtnClickListener.qzone();
                    ShareDialog.this.cancel();
                    break;
                case R.id.shareDialogRbSina:
                    if (onShareBtnClickListener != null) onShareBtnClickListener.sina();
                    ShareDialog.this.cancel();
                    break;
            }
        }
    }

    public interface OnShareBtnClickListener {

        void wxFriends();

        void wxCircle();

        void qq();

        void qzone();

        void sina();
    }


}

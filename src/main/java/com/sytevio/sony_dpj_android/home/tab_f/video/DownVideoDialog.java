/*
 * Bottom-style dialog offering a share action for a video. It inflates dialog_down_video when
 * constructed, shows it as content in onCreate, and wires the cancel label and the share button
 * there. Share clicks are passed to whatever DownVideoBtnClickListener was registered through
 * setDownVideoBtnClickListener.
 */
package com.sytevio.sony_dpj_android.home.tab_f.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;

/**
 * 按钮对话框。
 */
public class DownVideoDialog extends Dialog {
    /**
     * Inflated in the two public constructors, so the layout exists before onCreate installs it as
     * the content view.
     */
    private View customView;

    // 按钮点击监听
    private DownVideoBtnClickListener downVideoBtnClickListener;

    public DownVideoDialog(Context context) {
        super(context);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_down_video, null);
    }

    public DownVideoDialog(Context context, int themeResId) {
        super(context, themeResId);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_down_video, null);
    }

    protected DownVideoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(customView);
        initView();
    }

    /**
     * Runs from onCreate after setContentView. The cancel label calls cancel(), which dismisses
     * the dialog and fires any cancel listener.
     */
    private void initView() {
        TextView tvCancel = (TextView) customView.findViewById(R.id.dialogTvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        customView.findViewById(R.id.downVideoRbShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, tapping share does nothing and the dialog stays
                // open.
                if (downVideoBtnClickListener != null) {
                    downVideoBtnClickListener.share();
                }
            }
        });
    }

    /**
     * The listener is read at click time, so registering it after the dialog has been shown still
     * takes effect.
     */
    public void setDownVideoBtnClickListener(DownVideoBtnClickListener downVideoBtnClickListener) {
        this.downVideoBtnClickListener = downVideoBtnClickListener;
    }

    // 点击按钮接口
    public interface DownVideoBtnClickListener {
        void share();

    }
}

/*
 * Offers two photo sources and a cancel item from the dialog_select_photo layout, which only the
 * Context-only constructor inflates. onCreate attaches that layout and points all three items at
 * one shared click listener. The listener routes by view id: the first item calls fromAlbum, the
 * second calls camera, and the cancel item closes the dialog.
 */
package com.sytevio.sony_dpj_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.sytevio.sony_dpj_android.R;

public class SelectPhotoDialog extends Dialog {

    /**
     * Picking album or camera only notifies the listener and leaves the dialog open, so the
     * listener must close it if that is wanted. With no listener set, those two items do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialogSelectPhotoTv1:
                    if (selectDialogItemClickedListener != null) selectDialogItemClickedListener.fromAlbum();
                    break;
                case R.id.dialogSelectPhotoTv2:
                    if (selectDialogItemClickedListener != null) selectDialogItemClickedListener.camera();
                    break;
                case R.id.dialogSelectPhotoTvCancel:
                    cancel();
                    break;
            }
        }
    };
    private SelectDialogItemClickedListener selectDialogItemClickedListener;

    public void setOnItemClickedListener(SelectDialogItemClickedListener selectDialogItemClickedListener) {
        this.selectDialogItemClickedListener = selectDialogItemClickedListener;
    }

    private View customView;

    public View getCustomView() {
        return customView;
    }

    public SelectPhotoDialog(Context context) {
        super(context);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_select_photo, null);
    }

    public SelectPhotoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SelectPhotoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(customView);

        initView();
    }

    private void initView() {

        // The lookups work only after setContentView in onCreate. Each id registered here must
        // match a case in clickListener, or its taps are ignored.
        findViewById(R.id.dialogSelectPhotoTv1).setOnClickListener(clickListener);
        findViewById(R.id.dialogSelectPhotoTv2).setOnClickListener(clickListener);
        findViewById(R.id.dialogSelectPhotoTvCancel).setOnClickListener(clickListener);

    }

    public interface SelectDialogItemClickedListener {
        void fromAlbum();

        void camera();
    }

}

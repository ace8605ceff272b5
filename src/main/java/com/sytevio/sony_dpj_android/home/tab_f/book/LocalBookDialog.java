/*
 * A dialog with collect, delete and share buttons for a book plus a cancel text, forwarding button
 * taps to a LocalBookBtnClickListener. The layout is inflated in each constructor, but the
 * listeners and the collect button reference are bound in onCreate, which runs on the first show.
 * show(int) sets the collect button's icon and label from a favourite flag.
 */
package com.sytevio.sony_dpj_android.home.tab_f.book;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;

public class LocalBookDialog extends Dialog{

    /**
     * Optional: while it is unset, the three buttons do nothing and the dialog stays open.
     */
    private LocalBookBtnClickListener localBookBtnClickListener;
    private View customView;
    private RadioButton rbCollect;

    public View getCustomView() {
        return customView;
    }

    public LocalBookDialog(Context context) {
        super(context);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_local_book, null);
    }

    public LocalBookDialog(Context context, int themeResId) {
        super(context, themeResId);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_local_book, null);
    }

    protected LocalBookDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_local_book, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(customView);
        initView();
    }

    private void initView() {
        TextView tvCancel = (TextView) customView.findViewById(R.id.dialogShareTvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel also notifies any OnCancelListener set on the dialog.
                LocalBookDialog.this.cancel();
            }
        });
        BtnClickListener btnClickListener = new BtnClickListener();
        customView.findViewById(R.id.localBookCollect).setOnClickListener(btnClickListener);
        customView.findViewById(R.id.localBookDelete).setOnClickListener(btnClickListener);
        customView.findViewById(R.id.localBookShare).setOnClickListener(btnClickListener);

        // The collect button also shows the favourite state through its icon and label.
        rbCollect = (RadioButton) customView.findViewById(R.id.localBookCollect);
    }

    public void show(int isFav) {
        // Calling super.show first runs onCreate on the first call, so rbCollect is bound before
        // it is updated below.
        super.show();
        if (rbCollect != null) {
            // 0 and 1 select one of two drawable-and-label pairs; any other value leaves the
            // button as it was last set.
            if (isFav==0) {
                rbCollect.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.favo,0,0);
                rbCollect.setText("收藏");
            }else if (isFav==1){
                rbCollect.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.fav,0,0);
                rbCollect.setText("取消");
            }
        }
    }
    public void setLocalBookBtnClickListener(LocalBookBtnClickListener localBookBtnClickListener) {

        this.localBookBtnClickListener = localBookBtnClickListener;
    }

    public interface LocalBookBtnClickListener {
        void collect();

        void delete();

        void share();
    }

    class BtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Delete and share close the dialog after their callback, while collect leaves it
            // open; with no listener set, none of them closes it.
            switch (v.getId()) {
                case R.id.localBookDelete:
                    if (localBookBtnClickListener != null) {
                        localBookBtnClickListener.delete();
                        cancel();
                    }
                    break;
                case R.id.localBookCollect:
                    if (localBookBtnClickListener != null) {
                        localBookBtnClickListener.collect();
                    }
                    break;
                case R.id.localBookShare:
                    if (localBookBtnClickListener != null) {
                        localBookBtnClickListener.share();
                        cancel();
                    }
                    break;
            }
        }
    }
}

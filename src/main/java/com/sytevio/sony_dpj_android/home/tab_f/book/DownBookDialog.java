/*
 * Shows a small action dialog for a book with download, collect and share choices, plus a cancel
 * text. The two public constructors inflate dialog_down_book up front. onCreate makes that view
 * the content and wires the cancel text and the three radio buttons. The buttons share one click
 * handler, which forwards each choice to the caller's DownBookBtnClickListener. The show overloads
 * call super.show() first, so onCreate has already looked up the buttons before their icons and
 * labels are switched.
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

public class DownBookDialog extends Dialog {

    /**
     * Inflated with no parent by the two public constructors; getCustomView lets callers reach the
     * dialog's views directly.
     */
    private View customView;
    public View getCustomView(){
        return customView;
    }
    /**
     * When this is null, button clicks do nothing and the dialog stays open, because both the
     * forwarding and the cancel() calls sit inside the null checks.
     */
    private DownBookBtnClickListener downBookBtnClickListener;
    /**
     * Looked up in initView so the show overloads can swap their icon and text.
     */
    private RadioButton rbCollect,rbDown;

    public DownBookDialog(Context context) {
        super(context);
        customView= LayoutInflater.from(context).inflate(R.layout.dialog_down_book,null);
    }



    public DownBookDialog(Context context, int themeResId) {
        super(context, themeResId);
        customView=LayoutInflater.from(context).inflate(R.layout.dialog_down_book,null);
    }

    protected DownBookDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // customView must already be inflated here; the public constructors do this before the
        // dialog can be shown.
        setContentView(customView);
        initView();

    }

    private void initView() {
        TextView tvCancel= (TextView) customView.findViewById(R.id.dialogShareTvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // A single handler serves all three buttons and tells them apart by view id.
        BtnClickListener btnClickListener=new BtnClickListener();
        customView.findViewById(R.id.downBookRbDown).setOnClickListener(btnClickListener);
        customView.findViewById(R.id.downBookRbShare).setOnClickListener(btnClickListener);
        customView.findViewById(R.id.downBookRbCollect).setOnClickListener(btnClickListener);

        rbCollect= (RadioButton) customView.findViewById(R.id.downBookRbCollect);
        rbDown= (RadioButton) customView.findViewById(R.id.downBookRbDown);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * isFav 0 sets the favo icon and its label, and 1 sets the fav icon and its label; any other
     * value leaves the button as the layout or an earlier call set it.
     */
    public void show(int isFav){
        super.show();
        if (rbCollect!=null){
            if (isFav==0){
                rbCollect.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.favo,0,0);
                rbCollect.setText("收藏");
            }else if (isFav==1){
                rbCollect.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.fav,0,0);
                rbCollect.setText("取消");
            }
        }
    }

    /**
     * Same collect handling as show(int); isLocal 0 shows the download icon and label, 1 shows the
     * delete ones, and other values leave rbDown unchanged.
     */
    public void show(int isFav,int isLocal){
        super.show();
        if (rbCollect!=null){
            if (isFav==0){
                rbCollect.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.favo,0,0);
                rbCollect.setText("收藏");
            }else if (isFav==1){
                rbCollect.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.fav,0,0);
                rbCollect.setText("取消");
            }
        }
        if (rbDown!=null){
            if (isLocal==0){
                rbDown.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.download,0,0);
                rbDown.setText("下载");
            }else if (isLocal==1){
                rbDown.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.dele,0,0);
                rbDown.setText("删除");
            }
        }
    }

    public void setDownBookBtnClickListener(DownBookBtnClickListener downBookBtnClickListener) {
        this.downBookBtnClickListener = downBookBtnClickListener;
    }

    public interface DownBookBtnClickListener{
        void down();
        void collect();
        void share();
    }

    /**
     * An inner class rather than a static one, so it can read downBookBtnClickListener and call
     * the dialog's cancel().
     */
    class BtnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.downBookRbDown:
                     if (downBookBtnClickListener!=null){
                         downBookBtnClickListener.down();
                         // Down and share close the dialog after notifying the listener; collect
                         // leaves it open.
                         cancel();
                     }
                    break;
                case R.id.downBookRbCollect:
                    if (downBookBtnClickListener!=null){
                        downBookBtnClickListener.collect();
                    }
                    break;
                case R.id.downBookRbShare:
                    if (downBookBtnClickListener!=null){
                        downBookBtnClickListener.share();
                        cancel();
                    }
                    break;
            }
        }
    }

}

/*
 * A dialog whose bar grows in width to show a download's progress; its layout is inflated in each
 * constructor and attached in onCreate.
 */
package com.sytevio.sony_dpj_android.home.tab_f.book;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.sytevio.sony_dpj_android.utils.ScreenUtils;

public class LoadingDialog extends Dialog{
    /**
     * Inflated at construction, so getCustomView works before the dialog is first shown.
     */
    private View customView;

    public View getCustomView() {
        return customView;
    }

    public LoadingDialog(Context context) {
        super(context);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_book, null);

    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_book, null);
    }

    protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_book, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(customView);
        screenWidth = ScreenUtils.getScreenWidth(MyApplication.getContext());
        DialogLayoutUtil.initDialogWidth(this);
        // progressView stays null until onCreate runs on the first show, so setProgress must be
        // called after that.
        progressView = findViewById(R.id.loadingDialogProgressView);
    }

    private View progressView;
    private int screenWidth;
    /**
     * The width is (screenWidth - 140) * current / total pixels; for example, screenWidth 1080,
     * current 50 and total 200 give 940 * 50 / 200 = 235. A total of zero makes the double
     * division infinite, and the int cast turns that into Integer.MAX_VALUE, or into 0 when
     * current is also zero.
     */
    public void setProgress(long total, long current){
        ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
        layoutParams.width = (int) (((screenWidth-60-80)*1.0*current)/total);
        LogUtil.d("===下载手册===","===========>:进度:"+layoutParams.width);
        progressView.setLayoutParams(layoutParams);
    }
}

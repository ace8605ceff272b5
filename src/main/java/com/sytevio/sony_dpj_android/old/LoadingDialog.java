/*
 * Dialog with no title bar whose content is the dialog_loading layout, centered and sized by
 * DialogLayoutUtil.initDialogWidth.
 */
package com.sytevio.sony_dpj_android.old;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;

/**
 * 页面加载中的转圈提示
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Requested in the constructor because a window feature must be set before onCreate adds
        // the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Runs after setContentView, as initDialogWidth requires.
        DialogLayoutUtil.initDialogWidth(this);
    }
}

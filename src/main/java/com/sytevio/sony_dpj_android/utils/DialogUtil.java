/*
 * Builds the app's custom dialogs, each with its title bar removed. Each factory returns the
 * dialog without showing it, and the caller shows it afterwards, as ShareUitl does with
 * WarnDialog.
 */
package com.sytevio.sony_dpj_android.utils;

import android.content.Context;
import android.view.Window;

import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;

/**
 * 自定义dialog工具类
 */
public class DialogUtil {

    /**
     * 创建自定义ProgressDialog
     * @param context
     * @return
     */
    public static MyProgressDialog createMyProgressDialog(Context context) {
        // StringConfig.login is passed as the second constructor argument, so every progress
        // dialog made here gets that same value.
        MyProgressDialog dialog = new MyProgressDialog(context, StringConfig.login);
        // requestWindowFeature must run before the dialog's content is set, so it is done here,
        // before the caller can show the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * 创建警告Dialog
     * @param context
     * @return
     */
    public static WarnDialog createWarnDialog(Context context) {
        WarnDialog dialog = new WarnDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * 创建自定义Alert
     * @param context
     * @return
     */
    public static MyAlertDialog createAlertDialog(Context context) {
        MyAlertDialog dialog = new MyAlertDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

}

/*
 * Debug logging that does nothing while isDebug is false; the one-argument form uses a fixed tag.
 */
package com.sytevio.sony_dpj_android.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
    public static boolean isDebug = true;

    public static void d(String msg) {
        d("===LogUtil===", msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null".
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }
}

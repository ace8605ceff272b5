/*
 * Reads the display width or height in pixels from DisplayMetrics, using either a given Context or
 * the application context from MyApplication.getContext().
 */
package com.sytevio.sony_dpj_android.utils;

import android.content.Context;

import com.sytevio.sony_dpj_android.MyApplication;

/**
 * 屏幕宽高(像素)
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Calls the Context overload with the application context, for callers that have no Activity.
     */
    public static int getScreenWidth() {
        return getScreenWidth(MyApplication.getContext());
    }

    public static int getScreenHeight() {
        return MyApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}

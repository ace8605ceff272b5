/*
 * Returns ScreenUtils.getScreenWidth for the given context and adds no logic of its own.
 */
package com.sytevio.sony_dpj_android.old;

import android.content.Context;

import com.sytevio.sony_dpj_android.utils.ScreenUtils;

/**
 * 屏幕宽(像素)
 */
public class Utils {

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }
}

/*
 * Converts dp and sp to pixels, rounding to the nearest pixel by adding 0.5 before the int cast.
 */
package com.sytevio.sony_dpj_android.utils;

import android.content.Context;

import com.sytevio.sony_dpj_android.MyApplication;

/**
 * dp、sp转px
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 1.5, 11dp is 16.5; adding 0.5 gives 17.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(float spValue) {
        // scaledDensity includes the user's font-size setting, and it is read from the application
        // context rather than a passed one.
        final float fontScale = MyApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}

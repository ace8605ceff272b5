/*
 * Draws a bitmap onto an opaque white ARGB_8888 bitmap of the same size, so its transparent pixels
 * come out white.
 */
package com.sytevio.sony_dpj_android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * 微信分享缩略图: 透明部分改为白色
 */
public class WxShareUtil {

    public static Bitmap changeColor(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // White has to be painted first so the source is drawn over it.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}

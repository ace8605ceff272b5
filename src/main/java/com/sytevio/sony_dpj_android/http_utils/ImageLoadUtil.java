/*
 * Applies one xUtils BitmapUtils setup: memory and disk caching on, eight loader threads and a
 * default connect timeout of 25 * 1000. The first overload uses images_photo as both loading and
 * failure placeholder; the second uses the caller's drawable id for both.
 */
package com.sytevio.sony_dpj_android.http_utils;

import com.sytevio.sony_dpj_android.R;
import com.lidroid.xutils.BitmapUtils;

public class ImageLoadUtil {
    public static void initBitmapUtil(BitmapUtils bitmapUtils) {
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configThreadPoolSize(8);
        bitmapUtils.configDefaultConnectTimeout(25 * 1000);
        bitmapUtils.configDefaultLoadingImage(R.drawable.images_photo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.images_photo);
    }

    public static void initBitmapUtil(BitmapUtils bitmapUtils, int imgId) {
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configThreadPoolSize(8);
        bitmapUtils.configDefaultConnectTimeout(25 * 1000);
        bitmapUtils.configDefaultLoadingImage(imgId);
        bitmapUtils.configDefaultLoadFailedImage(imgId);
    }
}

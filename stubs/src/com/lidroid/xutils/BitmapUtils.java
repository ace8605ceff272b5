// Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): shows images from URLs in ImageViews
// through Universal Image Loader 1.9.5 (ImageLoader.getInstance(), set up in MyApplication), with
// this instance's placeholders, caching and cache expiry.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

public class BitmapUtils {

    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    private int loadingImage;
    private int loadFailedImage;
    private long cacheExpiry;
    private DisplayImageOptions options;

    /**
     * The context is unused here; xUtils uses it to find its default disk cache folder.
     */
    public BitmapUtils(Context context) {
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        options = null;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        options = null;
        return this;
    }

    /**
     * UIL's loader threads are set once, in the ImageLoaderConfiguration that MyApplication
     * builds; they are shared by every BitmapUtils, so this instance's value is not applied.
     */
    public BitmapUtils configThreadPoolSize(int threadPoolSize) {
        return this;
    }

    /**
     * UIL's connect timeout belongs to the downloader of the global ImageLoaderConfiguration
     * (MyApplication), shared by every BitmapUtils, so this instance's value is not applied.
     */
    public BitmapUtils configDefaultConnectTimeout(int connectTimeout) {
        return this;
    }

    /**
     * Cached copies older than this (ms) are dropped before display, so the image is fetched again.
     */
    public BitmapUtils configDefaultCacheExpiry(long defaultExpiry) {
        cacheExpiry = defaultExpiry;
        return this;
    }

    /** Shown while the image loads. */
    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        options = null;
        return this;
    }

    /** Shown when the image cannot be loaded (and for an empty url). */
    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        options = null;
        return this;
    }

    public void display(ImageView container, String uri) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (cacheExpiry > 0 && uri != null) {
            File cached = DiskCacheUtils.findInCache(uri, imageLoader.getDiskCache());
            if (cached != null && System.currentTimeMillis() - cached.lastModified() > cacheExpiry) {
                DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
                MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
            }
        }
        imageLoader.displayImage(uri, container, options());
    }

    private DisplayImageOptions options() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(loadingImage)
                    .showImageOnFail(loadFailedImage)
                    .showImageForEmptyUri(loadFailedImage)
                    .cacheInMemory(memoryCacheEnabled)
                    .cacheOnDisk(diskCacheEnabled)
                    .build();
        }
        return options;
    }
}

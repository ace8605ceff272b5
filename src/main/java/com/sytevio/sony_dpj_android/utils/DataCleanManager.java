/*
 * Measures and empties the internal and external cache directories. getTotalCacheSize sums file
 * lengths recursively and formats the total. clearAllCache deletes the directories' contents on a
 * new thread, then posts the callback to the main thread. The callback is kept in a static field,
 * so the last one set applies to every caller.
 */
package com.sytevio.sony_dpj_android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存: 大小与清除 (内部与外部缓存目录)
 */
public class DataCleanManager {
    private static CleanCacheCompletedCallback cleanCacheCompletedCallback;

    public static void setCleanCacheCompletedCallback(CleanCacheCompletedCallback callback) {
        cleanCacheCompletedCallback = callback;
    }

    public static String getTotalCacheSize(Context context) throws Exception {
        // getExternalCacheDir can return null, and getFolderSize counts null as 0 bytes.
        return getFormatSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir()));
    }

    /**
     * 在后台删除, 完成后在主线程回调 cleanOver
     */
    public static void clearAllCache(final Context context) {
        new Thread() {
            @Override
            public void run() {
                deleteDir(context.getCacheDir());
                deleteDir(context.getExternalCacheDir());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the posted runnable runs, so a callback set or
                        // cleared after the clear began is the one used.
                        if (cleanCacheCompletedCallback != null) cleanCacheCompletedCallback.cleanOver();
                    }
                });
            }
        }.start();
    }

    private static void deleteDir(File dir) {
        // Only the children are deleted; dir itself is kept. A null dir or an unreadable listing
        // stops quietly, and failed deletes are ignored.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) deleteDir(child);
            // Runs after the recursion so a directory is already empty when it is deleted.
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        // Sums file lengths, not the disk blocks the files occupy.
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getFolderSize(child);
        }
        return size;
    }

    private static String getFormatSize(double size) {
        double kb = size / 1024;
        // Anything below 1024 bytes shows as "0K".
        if (kb < 1) return "0K";
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        // 1536 bytes gives kb 1.5, shown as "1.50KB". 3145728 bytes gives 3072 KB, divided once to
        // "3.00MB". Sizes past the TB unit stay in TB.
        while (kb >= 1024 && unit < units.length - 1) {
            kb /= 1024;
            unit++;
        }
        return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    public interface CleanCacheCompletedCallback {
        void cleanOver();
    }
}

/*
 * Hands out one Handler on the main looper, created on the first call; runnables posted to it run
 * on the UI thread.
 */
package com.sytevio.sony_dpj_android.qqapi;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public class ThreadManager {
    private static Handler mainHandler;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}

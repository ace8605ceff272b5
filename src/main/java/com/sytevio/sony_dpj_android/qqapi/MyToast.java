/*
 * Keeps a context and shows each message as a short Toast; show must run on a thread that has a
 * Looper.
 */
package com.sytevio.sony_dpj_android.qqapi;

import android.content.Context;
import android.widget.Toast;

/**
 * 分享结果提示
 */
public class MyToast {
    private Context context;

    public MyToast(Context context) {
        this.context = context;
    }

    public void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Reads and writes strings and ints in the private preferences file "data", through the
 * application context.
 */
package com.sytevio.sony_dpj_android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytevio.sony_dpj_android.MyApplication;

/**
 * SharedPreferences工具; getString gives "" for a key never set.
 */
public class SPUtil {

    private static SharedPreferences sp() {
        return MyApplication.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        // An unset key and a stored 0 both return 0.
        return sp().getInt(key, 0);
    }
}

/*
 * Holds one integer constant, implicitly public static final.
 */
package com.sytevio.sony_dpj_android.config;

public interface IntConfig {
    int count = 60;
}

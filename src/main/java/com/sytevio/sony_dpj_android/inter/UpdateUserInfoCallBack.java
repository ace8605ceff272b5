/*
 * Declares one no-argument callback, updateSucceed, for implementers to handle.
 */
package com.sytevio.sony_dpj_android.inter;

public interface UpdateUserInfoCallBack {
    void updateSucceed();
}

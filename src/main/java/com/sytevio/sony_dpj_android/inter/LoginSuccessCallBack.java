/*
 * Declares two no-argument callbacks, loginSucceed and exitSucceed, for implementers.
 */
package com.sytevio.sony_dpj_android.inter;

public interface LoginSuccessCallBack {
    void loginSucceed();
    void exitSucceed();
}

package com.sytevio.sony_dpj_android.home.tab_e;

/**
 * 签到成功的回调 (SignActivity 提交成功后调用, SiteListActivity 实现)
 */
public interface SignCallBack {
    /**
     * Runs from SignActivity's OK button, just before that screen finishes.
     */
    void signSucceed();
}

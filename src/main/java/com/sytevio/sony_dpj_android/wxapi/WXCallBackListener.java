/*
 * Callback through which a screen receives the share result text.
 */
package com.sytevio.sony_dpj_android.wxapi;

/**
 * 微信分享结果回调
 */
public interface WXCallBackListener {
    void wxCallBack(String result);
}

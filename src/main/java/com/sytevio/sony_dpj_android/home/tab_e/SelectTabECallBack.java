package com.sytevio.sony_dpj_android.home.tab_e;

/**
 * 底部“活动”标签被点击时的回调 (ManageActivity2 调用, TabEFragment 实现)
 */
public interface SelectTabECallBack {
    /**
     * Called with no arguments; the implementer keeps whatever state it needs.
     */
    void selectTabE();
}

/*
 * Declares two callbacks, one taking a select view id and one taking a page position.
 */
package com.sytevio.sony_dpj_android.inter;

/**
 * 产品选择点击事件
 */
public interface ProductSelectClickedListener {
    void showSelectView(int selectViewId);
    void pageChanged(int position);
}

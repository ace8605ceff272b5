/*
 * Callback pair for menu taps and for search taps that carry a page number.
 */
package com.sytevio.sony_dpj_android.home.main;

public interface OnMenuAndSearchClickedListener{
    void clickedMenu();
    void clickedSearch(int page);
}

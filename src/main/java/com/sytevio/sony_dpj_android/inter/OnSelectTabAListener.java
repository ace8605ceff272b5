/*
 * Declares one no-argument callback, selectTabA, for implementers to handle.
 */
package com.sytevio.sony_dpj_android.inter;

public interface OnSelectTabAListener {
    void selectTabA();
}

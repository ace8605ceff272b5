/*
 * Declares one callback, itemClicked, which receives the clicked item's int position.
 */
package com.sytevio.sony_dpj_android.inter;

public interface MyItemClickedListener {
    void itemClicked(int position);
}

/*
 * Row-position callbacks for a delete decision and a download notice.
 */
package com.sytevio.sony_dpj_android.home.tab_f.book;

public interface OnDeleteBookListener {
    public void deleteBook(boolean delele, int position);
    public void downLoad(int position);
}

/*
 * Stand-in for StickyListHeaders 1.x (com.emilsjolander.components.stickylistheaders): an adapter
 * whose rows are grouped; rows with the same header id form a group shown under one header.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    /** The header of the group that the row at this position belongs to. */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /** Rows with equal ids next to each other share one header. */
    long getHeaderId(int position);
}

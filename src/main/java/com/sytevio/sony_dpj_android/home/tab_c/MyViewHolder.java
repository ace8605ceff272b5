/*
 * Holds the root view and the image, title and summary views of one case list row, looked up once
 * so each bind reuses them.
 */
package com.sytevio.sony_dpj_android.home.tab_c;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;

/**
 * 描述：案例ViewHolder
 */
class MyViewHolder extends RecyclerView.ViewHolder {
    public View root;
    public ImageView img;
    public TextView title;
    public TextView info;

    public MyViewHolder(View layout) {
        super(layout);
         // root is kept so the adapter can attach the row click to it.
         root=layout;
        img = (ImageView) layout.findViewById(R.id.view_case_list_image);
        title = (TextView) layout.findViewById(R.id.view_case_list_text_title);
        info = (TextView) layout.findViewById(R.id.view_case_list_text_info);
    }
}

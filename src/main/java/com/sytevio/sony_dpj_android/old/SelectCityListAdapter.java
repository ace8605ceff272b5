/*
 * Feeds a StickyListHeaders list with CityResult rows. getView shows the name, getHeaderView shows
 * the category in the MyApplication.TEXT_TYPE typeface, and getHeaderId groups rows by categoryId.
 * getPositionByChar maps a letter to the first row of its group.
 */
package com.sytevio.sony_dpj_android.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

/**
 * 按拼音首字母分组的城市列表
 */
public class SelectCityListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private LayoutInflater inflater;
    private List<CityResult> list;

    public SelectCityListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference and redraws; passing null empties the list.
     */
    public void setData(List<CityResult> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero before setData, which also keeps getPositionByChar's loop from touching a null
        // list.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_city, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.itemSelectCityTvName)).setText(list.get(position).getName());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_city_header, parent, false);
        }
        TextView tvLetter = (TextView) convertView.findViewById(R.id.itemSelectCityHeaderTvLetter);
        tvLetter.setTypeface(MyApplication.TEXT_TYPE);
        tvLetter.setText(list.get(position).getCategory());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // A new header is drawn wherever this id differs from the previous row's, so the list must
        // be sorted by group. For example, ids 1, 1, 2 give headers above rows 0 and 2.
        return list.get(position).getCategoryId();
    }

    /**
     * 该字母首次出现的位置, 没有时为0
     */
    public int getPositionByChar(String letter) {
        // Linear scan comparing the category text with equals. With categories A, A, B, the letter
        // "B" returns 2. A missing letter and "A" both return 0, so the result can't tell them
        // apart.
        for (int i = 0; i < getCount(); i++) {
            if (letter.equals(list.get(i).getCategory())) {
                return i;
            }
        }
        return 0;
    }
}

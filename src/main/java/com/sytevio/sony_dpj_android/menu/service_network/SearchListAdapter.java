/*
 * Lists city search results as rows of names. The adapter holds the caller's list, inflates
 * item_search_city rows or reuses recycled ones, and sets only the city name on each row.
 */
package com.sytevio.sony_dpj_android.menu.service_network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.old.CityInfo;

import java.util.List;

/**
 * 搜索城市结果列表; 调用者修改list后调用notifyDataSetChanged
 */
public class SearchListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; a null list shows zero rows.
     */
    private List<CityInfo> list;

    public SearchListAdapter(Context context, List<CityInfo> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation. The name is reset on every call, so no stale text remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_city, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.itemSearchCityTvName);
        tvName.setText(list.get(position).getCityName());
        return convertView;
    }
}

/*
 * Grid adapter for hot cities. setInfo supplies the list and setCurrentCity supplies the name to
 * highlight; both trigger a redraw. getView marks the cell whose name matches as activated.
 */
package com.sytevio.sony_dpj_android.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;

import java.util.List;

/**
 * 热门城市表格; 当前城市高亮
 */
public class MyHotCityGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CityInfo> list;
    /**
     * Empty until set, so at first no cell is highlighted unless a city name is itself empty.
     */
    private String currentCity = "";

    public MyHotCityGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setInfo(List<CityInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero cells before setInfo is called.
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
            convertView = inflater.inflate(R.layout.item_hot_city, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.itemHotCityTvName);
        String name = list.get(position).getCityName();
        tvName.setText(name);
        // The match is exact and case-sensitive: with currentCity "上海", only a cell named exactly
        // "上海" is activated, and a null name never is. The state is reset on every call, so
        // recycled cells don't keep an old highlight.
        tvName.setActivated(name != null && name.equals(currentCity));
        return convertView;
    }
}

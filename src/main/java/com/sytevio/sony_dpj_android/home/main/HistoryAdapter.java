/*
 * Adapter for a StickyListHeaders list of search keywords; each row shows one
 * SearchHistoryEntity's keyword, and every row reports the same header id, so a single header sits
 * above the whole list. Rows and headers are inflated once and then reused.
 */
package com.sytevio.sony_dpj_android.home.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

/**
 * 搜索历史列表的Adapter: 每行显示一个关键字, 所有行同属一个"搜索历史"头部.
 * The list is held by reference; callers change it and then call notifyDataSetChanged.
 */
public class HistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private List<SearchHistoryEntity> list;
    private LayoutInflater inflater;

    public HistoryAdapter(Context context, List<SearchHistoryEntity> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView assume a non-null list whenever the
        // count is above zero.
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
        ViewHolder holder;
        // A new row is inflated without attaching it to the parent, and its TextView is cached in
        // a ViewHolder tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_item_search_history, parent, false);
            holder = new ViewHolder();
            holder.tvKeyword = (TextView) convertView.findViewById(R.id.itemSearchHistoryTvKeyword);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvKeyword.setText(list.get(position).getKeyword());
        return convertView;
    }

    /**
     * 所有关键字共用一个头部, 文字在布局中
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_item_search_history_header, parent, false);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The same id for every position makes the library treat all rows as one section under one
        // header.
        return 0;
    }

    /**
     * Holds the keyword view found once per inflated row.
     */
    static class ViewHolder {
        TextView tvKeyword;
    }
}

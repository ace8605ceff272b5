/*
 * Adapter for the news list, where each row shows a NewsListBean's image, title, summary and
 * update text. The child views are found once per inflated row and kept in a ViewHolder stored as
 * the row's tag. Recycled rows reuse that holder instead of searching again.
 */
package com.sytevio.sony_dpj_android.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;

import java.util.List;

/**
 * 新闻列表: 图片, 标题, 摘要, 日期
 */
public class NewsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Must be non-null: getCount calls size() directly.
     */
    private List<NewsListBean> list;

    public NewsAdapter(Context context, List<NewsListBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
        // First use of a row: inflate it, look up the four child views and tag the row with them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news, parent, false);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.itemNewsIvPic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.itemNewsTvTitle);
            holder.tvSummary = (TextView) convertView.findViewById(R.id.itemNewsTvSummary);
            holder.tvUpdate = (TextView) convertView.findViewById(R.id.itemNewsTvUpdate);
            convertView.setTag(holder);
        } else {
            // For a recycled row, the tag holds the holder built when the row was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        NewsListBean bean = list.get(position);
        // All four views are set on every call, so a recycled row is refilled with the current
        // item.
        MyApplication.displayImage(bean.getImage_url(), holder.ivPic);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvSummary.setText(bean.getSummary());
        holder.tvUpdate.setText(bean.getUpdate());
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvSummary;
        TextView tvUpdate;
    }
}

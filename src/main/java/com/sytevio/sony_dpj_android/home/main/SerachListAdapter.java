/*
 * Adapter for a StickyListHeadersListView that shows flat search rows, each with title and summary
 * drawn by SearchTextView using the current keyword, grouped under a header with the row's
 * category name. The caller sets the keyword with setKey and then passes the list to setData,
 * which triggers the redraw; the adapter keeps the caller's list, not a copy. Header ids come from
 * the numeric category string, so neighbouring rows of one category share one header, and the
 * positions where headers were drawn are remembered for getPositionByChar.
 */
package com.sytevio.sony_dpj_android.home.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.custom_view.SearchTextView;
import com.sytevio.sony_dpj_android.old.SearchResult;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerachListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private List<SearchResult> allList;
    private LayoutInflater inflater;
    /**
     * Category string to the last position whose header was drawn; filled only by getHeaderView.
     */
    private Map<String, Integer> map;
    private Context mContext;
    private String key = "";

    public SerachListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        map = new HashMap<String, Integer>();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setData(List<SearchResult> allList) {
        this.allList = allList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Before setData the list is null, so the view shows no rows.
        return allList != null ? allList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return allList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.view_search_result_item_content, null);

            holder.txtTitle = (SearchTextView) convertView.findViewById(R.id.list_search_result_item_content_title);
            holder.txtInfo = (SearchTextView) convertView.findViewById(R.id.list_search_result_item_content_text);

            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder in its tag instead of looking up the views again.
            holder = (ViewHolder) convertView
                    .getTag();
        }

        /**
         * 设置关键字
         */
        holder.txtTitle.setKey(key);
        holder.txtInfo.setKey(key);

        holder.txtTitle.setMyText(allList.get(position).getTitle());
        holder.txtInfo.setMyText(allList.get(position).getSummary());
        return convertView;
    }

    class ViewHolder {
        SearchTextView txtTitle;
        SearchTextView txtInfo;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();

            convertView = inflater.inflate(R.layout.view_search_result_item_header,
                    null);
            holder.txtCategory = (TextView) convertView.findViewById(R.id.list_search_result_item_title_text);
            holder.txtCategory.setTypeface(MyApplication.TEXT_TYPE);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView
                    .getTag();
        }
        // Each header draw overwrites the stored position for its category, so the map only knows
        // categories whose header has been shown.
        map.put(allList.get(position).getCategory(), position);
        holder.txtCategory.setText(allList.get(position).getCategoryName());

        return convertView;

    }

    @Override
    public long getHeaderId(int position) {

        // Parses the category string, e.g. "2" gives header id 2; a non-numeric category makes
        // Long.valueOf throw NumberFormatException.
        return Long.valueOf(allList.get(position).getCategory());
    }


    /**
     * Returns the remembered header position for a category, or 0 when that category or any header
     * has not been drawn yet.
     */
    public int getPositionByChar(String str) {
        if (!map.isEmpty()) {
            if (map.get(str) != null) {

                return map.get(str);
            } else {
                return 0;
            }
        }
        return 0;
    }

    class HeaderViewHolder {
        TextView txtCategory;
    }
}

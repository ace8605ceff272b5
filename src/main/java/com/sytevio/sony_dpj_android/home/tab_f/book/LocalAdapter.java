/*
 * Adapts BookInfo rows for a sticky-header list: each row shows the book name and a button that
 * opens a bottom dialog reflecting that book's favourite flag. Every row reports the same header
 * id, so one header group holds them all, titled with a row's type text. While headers are drawn,
 * the adapter records a position for each type text, which getPositionByChar looks up later.
 */
package com.sytevio.sony_dpj_android.home.tab_f.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.custom_view.SearchTextView;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;
    private List<BookInfo> list;
    /**
     * Maps a type text to the position last recorded by getHeaderView; entries appear only as
     * headers are drawn.
     */
    private final Map<String, Integer> map;
    /**
     * Passed to every name view; nothing in this class changes it from empty.
     */
    private String key = "";
    /**
     * One dialog per adapter, reused for every row and placed at the bottom of the screen.
     */
    private final LocalBookDialog localBookDialog;

    public LocalAdapter(Context context, List<BookInfo> list) {
        this.context = context;
        this.list = list;
        map = new HashMap<>();
        localBookDialog = new LocalBookDialog(context);
        DialogLayoutUtil.makeDialogBottom(localBookDialog);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_info, parent, false);
            holder = new SearchViewHolder();
            holder.tvName = (SearchTextView) convertView.findViewById(R.id.itemBookInfoSearTextView);
            holder.ivPoint = (ImageView) convertView.findViewById(R.id.itemBookInfoIvPoint);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        holder.tvName.setKey(key);
        holder.tvName.setMyText(list.get(position).getBook_name());
        // The listener is set again on each bind because a recycled row may now show a different
        // position; it captures this call's position.
        holder.ivPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);
            }
        });
        return convertView;
    }

    /**
     * The collect button shows the tapped book's favourite state.
     */
    private void showDialog(final int position) {
        // is_favorites is passed through unchanged; LocalBookDialog reacts only to 0 and 1.
        localBookDialog.show(list.get(position).getIs_favorites());
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_info_header, null);
            holder.tvHeader = (TextView) convertView.findViewById(R.id.itemBookInfoHeaderTextView);
            holder.tvHeader.setTypeface(MyApplication.TEXT_TYPE);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Records the position being drawn for this type text, overwriting any earlier entry.
        map.put(list.get(position).getTypeText(), position);
        holder.tvHeader.setText(list.get(position).getTypeText());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return 127;
    }

    /**
     * Returns the recorded position for a type text, or 0 when none is recorded yet, such as
     * before any header is drawn.
     */
    public int getPositionByChar(String letter) {
        if (map.isEmpty() || map.get(letter) == null) {
            return 0;
        }
        return map.get(letter);
    }

    static class SearchViewHolder {
        private SearchTextView tvName;
        private ImageView ivPoint;
    }

    static class HeaderViewHolder {
        TextView tvHeader;
    }

}

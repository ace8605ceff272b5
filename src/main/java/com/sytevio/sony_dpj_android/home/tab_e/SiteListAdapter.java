/*
 * Binds a list of SiteInfo items to item_site_list rows. The adapter keeps the caller's list
 * reference, so the caller changes that list and then notifies the adapter. Positions map straight
 * to list indexes. getView reuses rows through a ViewHolder kept in the view tag and loads each
 * picture through the shared image loader.
 */
package com.sytevio.sony_dpj_android.home.tab_e;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 分站内容列表: 图片, 名称, 日期, 调查问卷标记. 点击由 SiteListActivity 处理.
 */
public class SiteListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's own list, stored by reference rather than copied.
     */
    private List<SiteInfo> list;
    private DisplayImageOptions options;

    public SiteListAdapter(Context context, List<SiteInfo> list) {
        this.context = context;
        this.list = list;
        // One option set serves all rows: the same placeholder is shown while loading, for an
        // empty URL and on failure, with memory and disk caching on.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.images_photo)
                .showImageForEmptyUri(R.drawable.images_photo)
                .showImageOnFail(R.drawable.images_photo)
                .cacheInMemory(true).cacheOnDisk(true).build();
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
        // The id is the position itself, so it changes whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated only when no recycled row is given; otherwise the holder stored in the tag
        // avoids the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_site_list, parent, false);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.itemSiteIvPic);
            holder.tvName = (TextView) convertView.findViewById(R.id.itemSiteTvName);
            holder.tvUpdate = (TextView) convertView.findViewById(R.id.itemSiteTvUpdate);
            holder.tvQuestion = (TextView) convertView.findViewById(R.id.itemSiteTvQuestion);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SiteInfo info = list.get(position);
        // Every view is set on each call, so a recycled row never keeps another item's picture or
        // text.
        MyApplication.imageLoader.displayImage(info.getImage_url(), holder.ivPic, options);
        holder.tvName.setText(info.getInfo_name());
        holder.tvUpdate.setText(info.getUpdate());
        // Only the exact string "1" shows the questionnaire mark; any other value, null included,
        // hides it.
        holder.tvQuestion.setVisibility("1".equals(info.getIs_questionnaire()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        ImageView ivPic;
        TextView tvName;
        TextView tvUpdate;
        TextView tvQuestion;
    }
}

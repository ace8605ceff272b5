/*
 * Binds activity rows into a list with sticky headers: each row shows an image, title, subtitle,
 * update text and an optional status badge. Both the header text and the header id come from the
 * year and month found in the row's update string, so consecutive rows of the same month share one
 * header. The caller owns the list and calls notifyDataSetChanged after changing it.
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
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 活动列表 (活动标签、我参加的、活动收藏): 图片, 标题, 副标题, 日期, 状态标签;
 * 悬停的分组头按 update 中的年月分组. 位置即 list 的下标 (不插入额外的行).
 */
public class ActivityAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Matches a four-digit year, then one to three non-digits, then a one- or two-digit month;
     * find() takes the first such match anywhere in the text.
     */
    private static final Pattern YEAR_MONTH = Pattern.compile("(\\d{4})\\D{1,3}(\\d{1,2})");

    private Context context;
    private List<ActivityEntity> list;
    private DisplayImageOptions options;

    /**
     * The list is kept by reference: callers change it and then call notifyDataSetChanged().
     */
    public ActivityAdapter(Context context, List<ActivityEntity> list) {
        this.context = context;
        this.list = list;
        // The same placeholder is used as the stub, for an empty URL and on failure, with caching
        // in memory and on disk.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity, parent, false);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.itemActivityIvPic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.itemActivityTvTitle);
            holder.tvSubtitle = (TextView) convertView.findViewById(R.id.itemActivityTvSubtitle);
            holder.tvUpdate = (TextView) convertView.findViewById(R.id.itemActivityTvUpdate);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.itemActivityTvStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActivityEntity entity = list.get(position);
        // Runs on every bind, so a reused row's old image is replaced.
        MyApplication.imageLoader.displayImage(entity.getImage_url(), holder.ivPic, options);
        holder.tvTitle.setText(entity.getTitle());
        holder.tvSubtitle.setText(entity.getSubtitle());
        holder.tvUpdate.setText(entity.getUpdate());
        // An empty text means a status outside 0 to 2.
        String status = getStatusText(entity.getActivity_status());
        if ("".equals(status)) {
            // GONE, so a reused row does not keep an earlier badge.
            holder.tvStatus.setVisibility(View.GONE);
        } else {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(status);
            // 进行中的活动用橙色标签, 其余用灰色
            holder.tvStatus.setBackgroundResource(entity.getActivity_status() == 1 ? R.drawable.act_badge_on : R.drawable.act_badge_off);
        }
        return convertView;
    }

    /**
     * 活动状态 0:未开始 1:进行中 2:已结束; other values get no badge.
     */
    private String getStatusText(int activity_status) {
        switch (activity_status) {
            case 0:
                return "未开始";
            case 1:
                return "进行中";
            case 2:
                return "已结束";
            default:
                return "";
        }
    }

    /**
     * "2017-05-12" (or "2017年5月12日") gives "2017年5月"; an update without a year and month gives "活动".
     */
    private String getHeaderText(int position) {
        Matcher matcher = YEAR_MONTH.matcher(list.get(position).getUpdate());
        if (matcher.find()) {
            // parseInt drops a leading zero, so a month of "05" becomes 5, and "05" and "5" end up
            // with the same header text.
            return matcher.group(1) + "年" + Integer.parseInt(matcher.group(2)) + "月";
        }
        // When no year and month are found, all such rows share this fallback header.
        return "活动";
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_header, parent, false);
            holder = new HeaderViewHolder();
            holder.tvHeader = (TextView) convertView.findViewById(R.id.itemActivityHeaderTvText);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Recomputed for each position, so a reused header view always shows its own month.
        holder.tvHeader.setText(getHeaderText(position));
        return convertView;
    }

    /**
     * Rows of the same month share one header; the server's newest-first order keeps them together.
     */
    @Override
    public long getHeaderId(int position) {
        // Equal texts give equal hash codes, so rows of the same month get one id, and a new
        // header starts where the id changes between neighbouring rows.
        return getHeaderText(position).hashCode();
    }

    /**
     * Row views cached in the tag, so rebinding skips findViewById.
     */
    static class ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvSubtitle;
        TextView tvUpdate;
        TextView tvStatus;
    }

    static class HeaderViewHolder {
        TextView tvHeader;
    }
}

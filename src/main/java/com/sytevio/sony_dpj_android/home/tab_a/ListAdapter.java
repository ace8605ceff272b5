/*
 * Feeds the home rows into a list view. Each row is a full-width image scaled to a fixed 732:270
 * ratio, and a separator is shown under the last row only. Tapping an image whose category is not
 * empty starts the matching detail activity with the row's id. The adapter reads the list it was
 * given directly, so the owner edits that list and then calls notifyDataSetChanged, as
 * TabAFragment does. Rows are recycled through a holder kept in the view's tag.
 */
package com.sytevio.sony_dpj_android.home.tab_a;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.home.tab_b.NewsDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_c.CaseDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_d.ProductDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_e.ActivityDetailActivity;
import com.sytevio.sony_dpj_android.http_utils.ImageLoadUtil;
import com.sytevio.sony_dpj_android.utils.DensityUtil;
import com.sytevio.sony_dpj_android.utils.ScreenUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ListAdapter extends BaseAdapter {

    private Context context;

    private List<HomeListEntity> list;

    private BitmapUtils bitmapUtils;

    /**
     * Stores the caller's list itself, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    public ListAdapter(Context context, List<HomeListEntity> list) {
        this.context = context;
        this.list = list;

        //图片加载器
        bitmapUtils = new BitmapUtils(context);
        // Rows use images_photo2 through ImageLoadUtil, while banner pages use images_photo3.
        ImageLoadUtil.initBitmapUtil(bitmapUtils, R.drawable.images_photo2);
    }

    public ListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow positions, not rows, when the data changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ItemTabAHolder holder;
        // A recycled view already carries its holder, so inflating and findViewById run only for
        // new views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tab_a_list, viewGroup, false);
            holder = new ItemTabAHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.itemTabAImageView);
            holder.tvBottom = (TextView) convertView.findViewById(R.id.itemTabATvBottomSeparate);
            convertView.setTag(holder);
        } else {
            holder = (ItemTabAHolder) convertView.getTag();
        }

        ViewGroup.LayoutParams layoutParams = holder.ivPic.getLayoutParams();
        // Subtracting 0 dp leaves the full screen width. For a 1080 px screen the height is 1080 *
        // 270 / 732 = 398 px after integer division.
        layoutParams.width = ScreenUtils.getScreenWidth(MyApplication.getContext())
                - DensityUtil.dip2px(MyApplication.getContext(), 0);
        layoutParams.height = (layoutParams.width * 270) / 732;
        holder.ivPic.setLayoutParams(layoutParams);

        //加载图片
        bitmapUtils.display(holder.ivPic, list.get(position).getHome_image_url());

        // A new listener is set on every bind so it captures this position; a recycled view would
        // otherwise keep the listener of the row it showed before.
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Placeholder rows from TabAFragment.initHomeList(int) have an empty category, so
                // they ignore taps.
                if (!"".equals(list.get(position).getCategory())) {
                    toDetail(position);
                }
            }
        });
        //分割线
        if (getCount() > 0) {
            // Both branches set visibility because a recycled view may still show the separator
            // from an earlier last row.
            if (position == getCount() - 1) {
                holder.tvBottom.setVisibility(View.VISIBLE);
            } else {
                holder.tvBottom.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    static class ItemTabAHolder {
        private ImageView ivPic;

        private TextView tvBottom;
    }

    /**
     * 跳转详情
     * category:
     * 1：新闻
     * 2：案例
     * 3：产品
     * 4：活动
     */
    private void toDetail(int position) {
        // For example, category "1" with home_id "7" starts NewsDetailActivity with extra newsID =
        // "7", launched from the adapter's context.
        HomeListEntity entity = list.get(position);

        Intent intent = new Intent();
        if ("1".equals(entity.getCategory())) { //新闻
            intent.putExtra("newsID", entity.getHome_id());
            intent.setClass(context, NewsDetailActivity.class);
        } else if ("2".equals(entity.getCategory())) { //案例
            intent.putExtra("caseID", entity.getHome_id());
            intent.setClass(context, CaseDetailActivity.class);
        } else if ("3".equals(entity.getCategory())) { //产品
            intent.putExtra("productId", entity.getHome_id());
            intent.setClass(context, ProductDetailActivity.class);
        } else if ("4".equals(entity.getCategory())) { //活动
            intent.putExtra(StringConfig.activityId, entity.getHome_id());
            intent.setClass(context, ActivityDetailActivity.class);
        }
        context.startActivity(intent);
    }
}

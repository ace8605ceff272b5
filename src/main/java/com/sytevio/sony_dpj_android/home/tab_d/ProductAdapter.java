/*
 * Renders each ProductEntity of a list owned by the calling page as a grid cell with a picture, a
 * name and an unshelved badge. The list is held by reference, so the page changes it and then
 * calls notifyDataSetChanged. getView reuses recycled cells through a holder kept in the view's
 * tag. It fixes the picture frame's height once per inflated cell, and on every call it binds the
 * text, the badge and the image again.
 */
package com.sytevio.sony_dpj_android.home.tab_d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 产品格子: 图片、名称, 已下架的产品显示下架标记。点击由使用它的页面处理。
 * 图片高度为屏幕宽度的 160/600 (与 CommonBottomMenu 计算的格子高度一致)。
 */
public class ProductAdapter extends BaseAdapter {

    private Context context;
    private List<ProductEntity> list;
    private DisplayImageOptions options;
    private int picHeight;

    public ProductAdapter(Context context, List<ProductEntity> list) {
        this.context = context;
        this.list = list;
        // The same placeholder drawable is used while loading, for an empty URL and on failure;
        // memory and disk caching mean that scrolling back does not fetch the image again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.images_photo)
                .showImageForEmptyUri(R.drawable.images_photo)
                .showImageOnFail(R.drawable.images_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        // The multiplication comes first because the integer 160/600 would be 0. For example, a
        // 1080-pixel-wide screen gives 160*1080/600 = 288 pixels.
        picHeight = 160 * ScreenUtils.getScreenWidth(context) / 600;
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
        ProductViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
            viewHolder = new ProductViewHolder();
            viewHolder.rlPic = (RelativeLayout) convertView.findViewById(R.id.itemProductPicLayout);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.itemProductPic);
            viewHolder.tvUnshelve = (TextView) convertView.findViewById(R.id.itemProductUnshelve);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.itemProductName);
            // The height is set only when a cell is first inflated and recycled cells keep it, so
            // picHeight must not change after construction.
            ViewGroup.LayoutParams layoutParams = viewHolder.rlPic.getLayoutParams();
            layoutParams.height = picHeight;
            viewHolder.rlPic.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }
        ProductEntity entity = list.get(position);
        viewHolder.tvName.setText(entity.getProduct_name());
        // Only the exact string "1" shows the badge; null, "0" or any other value hides it with
        // GONE, which also clears a badge left over in a reused cell.
        viewHolder.tvUnshelve.setVisibility("1".equals(entity.getIs_unshelve()) ? View.VISIBLE : View.GONE);
        // Runs on every bind, including reused cells, so the loader replaces any image left by the
        // previous row.
        MyApplication.imageLoader.displayImage(entity.getImage_url(), viewHolder.ivPic, options);
        return convertView;
    }

    /**
     * Caches the cell's views so that recycled cells skip findViewById.
     */
    static class ProductViewHolder {
        private RelativeLayout rlPic;
        private ImageView ivPic;
        private TextView tvUnshelve;
        private TextView tvName;
    }
}

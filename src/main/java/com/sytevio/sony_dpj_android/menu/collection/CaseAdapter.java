/*
 * Adapts a caller-owned List<CaseInfo> into rows that show a title and an image whose container
 * height follows the picture's aspect ratio. getView reuses rows through CaseViewHolder and
 * rebinds both listeners on every call, so each recycled row acts on its current item. A tap opens
 * CaseDetailActivity or CaseHtmlActivity depending on whether case_url is empty. A long press is
 * forwarded by position to the OnLongClickedListener set through setOnLongClickedListener.
 */
package com.sytevio.sony_dpj_android.menu.collection;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.OverTextView;
import com.sytevio.sony_dpj_android.home.tab_c.CaseDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_c.CaseHtmlActivity;
import com.sytevio.sony_dpj_android.home.tab_c.CaseInfo;
import com.sytevio.sony_dpj_android.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 案例收藏
 */
public class CaseAdapter extends BaseAdapter {

    private Context context;
    private List<CaseInfo> list;
    private DisplayImageOptions options;
    private OnLongClickedListener onLongClickedListener;

    public CaseAdapter(Context context , List<CaseInfo> list) {
        this.context = context;
        this.list = list;
        // One placeholder drawable is used while loading, for an empty URI and on failure; images
        // are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.images_photo)
                .showImageForEmptyUri(R.drawable.images_photo)
                .showImageOnFail(R.drawable.images_photo)
                .cacheInMemory(true).cacheInMemory(true)
                .cacheOnDisc(true).cacheOnDisk(true).build();

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so an id changes whenever rows before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CaseViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_case , parent , false);
            viewHolder = new CaseViewHolder();
            viewHolder.llMain = (LinearLayout) convertView.findViewById(R.id.itemCaseMain);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.itemCasePic);
            viewHolder.tvTitle = (OverTextView) convertView.findViewById(R.id.itemCaseTitle);
            viewHolder.rlPic = (RelativeLayout) convertView.findViewById(R.id.itemCasePicLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CaseViewHolder) convertView.getTag();
        }
        final CaseInfo info = list.get(position);
        viewHolder.tvTitle.setText(info.getTitle());
        // picSize must have the form "width*height" with integer parts and a non-zero width, or
        // the parsing or the division below throws. The * is escaped because split takes a regex.
        String[] date = info.getPicSize().split("\\*");
        int dw = Integer.valueOf(date[0]);
        int dh = Integer.valueOf(date[1]);
        ViewGroup.LayoutParams layoutParams = viewHolder.rlPic.getLayoutParams();
        // The height is half the screen width scaled by dh/dw, computed in integer arithmetic from
        // left to right: for picSize "300*200" on a 1080-px screen, 1080/2 = 540, 540*200 =
        // 108000, and 108000/300 = 360.
        layoutParams.height = ScreenUtils.getScreenWidth() / 2 * dh / dw;
        viewHolder.rlPic.setLayoutParams(layoutParams);
        MyApplication.imageLoader.displayImage(info.getImageUrl(), viewHolder.ivPic, options);

        // Listeners are set on every bind, so they capture this call's position and info rather
        // than those of the row's previous item. Returning true consumes the long press, so no
        // click follows it; with no listener set, the press is still consumed.
        viewHolder.llMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongClickedListener != null) {
                    onLongClickedListener.longClicked(position);
                }
                return true;
            }
        });
        viewHolder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty case_url opens the native detail screen with only the case id;
                // otherwise the HTML screen also receives the URL under StringConfig.caseUrl. The
                // "" + prefix turns both values into strings.
                if("".equals(info.getCase_url())) {
                    Intent intent = new Intent(context , CaseDetailActivity.class);
                    intent.putExtra("caseID" , "" + info.getCaseId());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context , CaseHtmlActivity.class);
                    intent.putExtra("caseID" , "" + info.getCaseId());
                    intent.putExtra(StringConfig.caseUrl, "" + info.getCase_url());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the four child views, looked up once per inflated row and stored as that row's tag.
     */
    static class CaseViewHolder {
        private LinearLayout llMain;
        private ImageView ivPic;
        private OverTextView tvTitle;
        private RelativeLayout rlPic;
    }

    public void setOnLongClickedListener(OnLongClickedListener onLongClickedListener) {
        this.onLongClickedListener = onLongClickedListener;
    }

    public interface OnLongClickedListener {
        void longClicked(int position);
    }
}

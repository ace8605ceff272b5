/*
 * Binds case entries to rows of a RecyclerView. Each row shows a title, a summary and an image
 * whose height follows the entry's picture size. The caller supplies data through setInfo and
 * hears taps, by position, through OnItemClickListener. Images load through one xUtils BitmapUtils
 * instance configured in the constructor.
 */
package com.sytevio.sony_dpj_android.home.tab_c;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sytevio.sony_dpj_android.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：案例列表适配器
 */
public class CaseListAdapter extends RecyclerView.Adapter<MyViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private RequestQueue mQueue;
    /**
     * Holds the caller's list itself; setInfo may set it to null, which getItemCount treats as
     * empty.
     */
    private List<CaseInfo> caseList = new ArrayList<>();
    private BitmapUtils bitmapUtils;
    /**
     * Full display width in pixels, read once in the constructor.
     */
    private int screenWidth;
    //--------实现本地实现单击事件--------
    public interface OnItemClickListener {
        /**
         * Receives the adapter position of a tapped row.
         */
        void OnItemClick(int i);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
    //------------------------------------

    public CaseListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mQueue = Volley.newRequestQueue(context);
        // Nothing here adds a request to the queue, so it is stopped at once and keeps no threads.
        mQueue.stop();
        DisplayMetrics dm = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        screenWidth = dm.widthPixels;
        initBitmapUtils();
    }

    /**
     * Eight loader threads, in-memory caching, a 25 s connect timeout, a one-day cache expiry
     * (86,400,000 ms), and the same placeholder while loading and after a failure.
     */
    private void initBitmapUtils() {
        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configThreadPoolSize(8);
        bitmapUtils.configDefaultConnectTimeout(25 * 1000);
        bitmapUtils.configDefaultCacheExpiry(1000 * 60 * 60 * 24);
        bitmapUtils.configDefaultLoadingImage(R.drawable.images_photo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.images_photo);
    }

    /**
     * Keeps the given list, not a copy, and redraws every row; later edits to that list show only
     * after another notify.
     */
    public void setInfo(List<CaseInfo> lists) {
        caseList = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return caseList == null ? 0 : caseList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.view_case_list_item, parent, false);
        MyViewHolder mViewHolder = new MyViewHolder(v);
        mViewHolder.setIsRecyclable(true);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int i) {
        // Reports the position captured at bind time, so a row that shifts without being rebound
        // reports its old position.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(i);
                }
            }
        });
        viewHolder.title.setText(caseList.get(i).getTitle());
        viewHolder.info.setText(caseList.get(i).getSummary());
        // getPicSize must be "width*height" in integers; anything else throws while binding, and
        // so does a zero width.
        String[] date = caseList.get(i).getPicSize().split("\\*");//先转义“*”,因为java正则的特殊性，将“*”转义即可
        int dw = Integer.valueOf(date[0]);
        int dh = Integer.valueOf(date[1]);//动态获取返回的宽度高度分别赋值
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.img.getLayoutParams();
        // Scales half the screen width by height over width in integer math: with 1080 px and
        // "400*300", 1080/2*300/400 = 405.
        params.height = screenWidth / 2 * dh / dw;
        viewHolder.img.setLayoutParams(params);
        bitmapUtils.display(viewHolder.img, caseList.get(i).getImageUrl());

    }
}

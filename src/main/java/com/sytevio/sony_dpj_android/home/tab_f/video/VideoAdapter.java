/*
 * Renders video rows with a thumbnail, title and update time from the list owned by FragmentVideo,
 * and drives a share flow from each row's point icon. Tapping the icon records currentPosition,
 * shows DownVideoDialog, and starts DownPic to load that item's share image into thumb. The
 * dialog's share action swaps it for ShareDialog, whose buttons send the item at currentPosition
 * to WeChat chat or timeline through IWXAPI, or to QQ or QZone through ShareUitl. currentPosition
 * and thumb are the state shared between the row click, the background task and the share
 * callbacks.
 */
package com.sytevio.sony_dpj_android.home.tab_f.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.OverTextView;
import com.sytevio.sony_dpj_android.dialog.ShareDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.ImageLoadUtil;
import com.sytevio.sony_dpj_android.old.Utils;
import com.sytevio.sony_dpj_android.qqapi.ShareUitl;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.List;

/**
 * 音视频列表适配器。
 */
public class VideoAdapter extends BaseAdapter {
    /**
     * Must be an Activity, because the QQ and QZone callbacks cast it for ShareUitl.
     */
    private Context context;
    private List<VideoInfo> list;
    private BitmapUtils bitmapUtils;
    private WarnDialog warnDialog;
    private DownVideoDialog downVideoDialog;
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    /**
     * Receives a mutable copy of thumb that is encoded into the WeChat thumbnail bytes.
     */
    private Bitmap mBitmap;
    /**
     * Written by DownPic on a background thread and read by shareWay, which falls back to the
     * launcher icon while it is null.
     */
    private Bitmap thumb;
    private ShareDialog shareDialog;
    /**
     * Set by each row's icon click and read by every share callback. It starts at 0, so it only
     * picks the right item after an icon tap.
     */
    private int currentPosition = 0;

    public VideoAdapter(Context context, List<VideoInfo> list) {
        this.context = context;
        this.list = list;

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, "WEIXIN_APP_ID_PLACEHOLDER");

        bitmapUtils = new BitmapUtils(context);
        ImageLoadUtil.initBitmapUtil(bitmapUtils, R.drawable.images_photo);

        // The dialogs are built once per adapter and reused for every row; only currentPosition
        // tells them which item is being shared.
        initDialog();

    }

    private void initDialog() {
        warnDialog = DialogUtil.createWarnDialog(context);

        downVideoDialog = new DownVideoDialog(context);
        DialogLayoutUtil.makeDialogBottom(downVideoDialog);

        shareDialog = new ShareDialog(context);
        DialogLayoutUtil.makeDialogBottom(shareDialog);


        // The first dialog is dismissed before the share dialog opens, so only one bottom dialog
        // is visible at a time.
        downVideoDialog.setDownVideoBtnClickListener(new DownVideoDialog.DownVideoBtnClickListener() {
            @Override
            public void share() {
                downVideoDialog.dismiss();
                shareDialog.show();
            }
        });

        shareDialog.setOnShareBtnClickListener(new ShareDialog.OnShareBtnClickListener() {
            @Override
            public void wxFriends() {
                // Sharing needs WeChat to be both installed and recent enough for the API;
                // otherwise the noWeixin warning is shown instead.
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                    shareWay(SendMessageToWX.Req.WXSceneSession);
                } else {
                    warnDialog.show(StringConfig.noWeixin);
                }
            }

            @Override
            public void wxCircle() {
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                    shareWay(SendMessageToWX.Req.WXSceneTimeline);
                } else {
                    warnDialog.show(StringConfig.noWeixin);
                }
            }

            @Override
            public void sina() {

            }

            @Override
            public void qq() {
                String share_video_url = list.get(currentPosition).getShare_video_url();
                String share_title = list.get(currentPosition).getVideo_name();
                String share_description = list.get(currentPosition).getVideo_detail();
                String share_image_url = list.get(currentPosition).getShare_image_url();
                // The context is cast to Activity, so this adapter must be created with an
                // Activity context for the QQ shares.
                ShareUitl util = new ShareUitl(context, (Activity) context);
                util.shareToQQ(share_title, share_video_url, share_description, share_image_url);
            }

            @Override
            public void qzone() {
                String share_video_url = list.get(currentPosition).getShare_video_url();
                String share_title = list.get(currentPosition).getVideo_name();
                String share_description = list.get(currentPosition).getVideo_detail();
                String share_image_url = list.get(currentPosition).getShare_image_url();
                ShareUitl util = new ShareUitl(context, (Activity) context);
                util.shareToQZone(share_title, share_video_url, share_description, share_image_url);
            }
        });
    }

    /**
     * scene selects the target: WXSceneSession from wxFriends sends to a chat, and WXSceneTimeline
     * from wxCircle posts to the timeline.
     */
    private void shareWay(int scene) {
        // 初始化一个 WXWebpageObject 对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = list.get(currentPosition).getShare_video_url();

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = list.get(currentPosition).getVideo_name();
        msg.description = list.get(currentPosition).getVideo_detail();
        // thumb holds the last bitmap DownPic loaded, or the launcher icon if none has loaded yet.
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        // The true flag lets the helper recycle the bitmap it encodes, so it is given a copy and
        // thumb stays usable for later shares.
        mBitmap = thumb.copy(Bitmap.Config.ARGB_8888, true);
        msg.thumbData = Util.bmpToByteArray(mBitmap, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;

        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Produces a transaction id such as "webpage" followed by the current millisecond time, or
        // just the millisecond time when type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, and no stable ids are declared.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        // A new row is inflated only when no recycled view is available; the holder stored in the
        // tag avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new VideoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_video, parent, false);
            holder.ivVideo = (ImageView) convertView.findViewById(R.id.video_image);
            holder.tvTitle = (OverTextView) convertView.findViewById(R.id.video_title);
            holder.tvTime = (OverTextView) convertView.findViewById(R.id.video_time);
            holder.ivPoint = (ImageView) convertView.findViewById(R.id.video_point);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        bitmapUtils.display(holder.ivVideo, list.get(position).getVideo_img());

        ViewGroup.LayoutParams para = holder.ivVideo.getLayoutParams();
        // The thumbnail is two fifths of the screen width at a 4:3 ratio. On a 1080 px wide
        // screen, integer maths gives 432 x 324 px.
        para.width = Utils.getScreenWidth(context) * 2 / 5;
        para.height = para.width * 3 / 4;
        holder.ivVideo.setLayoutParams(para);


        holder.tvTitle.setText(list.get(position).getVideo_name());
        holder.tvTime.setText(list.get(position).getUpdate());

        // The listener is rebound on every call because a recycled view would otherwise capture
        // the position of the row it last showed.
        holder.ivPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = position;
                downVideoDialog.show();
                // The download runs alongside the open dialog, so sharing to WeChat before it
                // finishes uses the previously held thumb.
                new DownPic().execute(list.get(position).getShare_image_url());
            }
        });
        return convertView;
    }

    class DownPic extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Limits the decoded share image to about 100 x 100 so the WeChat thumbnail stays
            // small.
            ImageSize imageSize = new ImageSize(100, 100);

            // Stores the result straight into the adapter field from the background thread;
            // onPostExecute adds nothing beyond the base call.
            thumb = ImageLoader.getInstance().loadImageSync(params[0], imageSize);
            return thumb;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Caches one row's views in the row's tag so getView can rebind a recycled view without
     * searching for them again.
     */
    class VideoViewHolder {
        private ImageView ivVideo, ivPoint;
        private OverTextView tvTitle, tvTime;
    }
}

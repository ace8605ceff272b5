/*
 * Supplies a list of AppInfo rows to an adapter view and drives the row actions behind a bottom
 * dialog. Tapping a row, its spot area or its point icon stores the row index in position, shows
 * DownAppDialog and starts a DownPic task that loads a small copy of the row image into thumb.
 * From that dialog, download posts the row id to the downloadbook request and, on code 200, opens
 * the app URL with an ACTION_VIEW intent, while share switches to ShareDialog, whose WeChat and QQ
 * handlers send that row's URL, name and summary. The download and share handlers read position
 * when they run.
 */
package com.sytevio.sony_dpj_android.home.tab_f.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.custom_view.OverTextView;
import com.sytevio.sony_dpj_android.dialog.ShareDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.http_utils.ImageLoadUtil;
import com.sytevio.sony_dpj_android.http_utils.JwHttpUtil;
import com.sytevio.sony_dpj_android.qqapi.ShareUitl;
import com.sytevio.sony_dpj_android.utils.DialogLayoutUtil;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.sytevio.sony_dpj_android.utils.ScreenUtils;
import com.sytevio.sony_dpj_android.utils.WxShareUtil;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> list;

    /**
     * Created once and reused for every row; only position changes which row it acts on.
     */
    private final DownAppDialog downAppDialog;

    /**
     * WeChat API handle used both for the installed and supported checks and for sending share
     * requests.
     */
    private IWXAPI api;
    private final BitmapUtils bitmapUtils;

    /**
     * thumb holds the image of the row tapped last, or null until its DownPic finishes; mBitmap is
     * the copy built from it for each WeChat share.
     */
    private Bitmap thumb, mBitmap;

    /**
     * The DownPic started most recently; onPostExecute compares itself against it.
     */
    private DownPic downPic;

    private final WarnDialog warnDialog;

    private final ShareDialog shareDialog;

    /**
     * Index of the row whose dialog was opened last, set only in showDialog and read by down and
     * the share handlers.
     */
    private int position;

    private int flag;

    public AppAdapter(Context context, List<AppInfo> list) {
        this.context = context;
        this.list = list;

        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

        bitmapUtils = new BitmapUtils(context);

        ImageLoadUtil.initBitmapUtil(bitmapUtils, R.drawable.images_photo);

        //下载dialog
        downAppDialog = new DownAppDialog(context);
        DialogLayoutUtil.makeDialogBottom(downAppDialog);
        // shareDialog is assigned further down in this constructor, but these callbacks only read
        // it after a tap, when construction has finished.
        downAppDialog.setDownAppBtnClickListener(new DownAppDialog.DownAppBtnClickListener() {
            @Override
            public void downApp() {
                down();
            }

            @Override
            public void shareApp() {
                // The download dialog is closed before the share dialog opens so the two bottom
                // dialogs are not shown together.
                if (downAppDialog.isShowing()) {
                    downAppDialog.cancel();
                }
                shareDialog.show();
            }
        });

        warnDialog = DialogUtil.createWarnDialog(context);

        shareDialog = new ShareDialog(context);
        DialogLayoutUtil.makeDialogBottom(shareDialog);
        initShareClickedListener();
    }

    private void initShareClickedListener() {
        shareDialog.setOnShareBtnClickListener(new ShareDialog.OnShareBtnClickListener() {
            @Override
            public void wxFriends() {
                // WeChat must be both installed and support the API; otherwise the noWeixin
                // warning is shown and no request is sent.
                boolean appInstalled = api.isWXAppInstalled();
                boolean appSupportAPI = api.isWXAppSupportAPI();
                if (appInstalled && appSupportAPI) {
                    shareWay(SendMessageToWX.Req.WXSceneSession);
                } else {
                    warnDialog.show(StringConfig.noWeixin);
                }
            }

            @Override
            public void wxCircle() {
                boolean appInstalled = api.isWXAppInstalled();
                boolean appSupportAPI = api.isWXAppSupportAPI();
                if (appInstalled && appSupportAPI) {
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
                String share_url = list.get(position).getApp_url();
                String share_title = list.get(position).getApp_name();
                String share_describe = list.get(position).getSummary();
                String share_image_url = list.get(position).getImage_url();
                // context is cast to Activity here, so the adapter must be built with an Activity
                // context for the QQ and QZone shares.
                new ShareUitl(context, (Activity) context).shareToQQ(share_title, share_url, share_describe, share_image_url);
            }

            @Override
            public void qzone() {
                String share_url = list.get(position).getApp_url();
                String share_image_url = list.get(position).getImage_url();
                String share_title = list.get(position).getApp_name();
                String share_describe = list.get(position).getSummary();
                new ShareUitl(context, (Activity) context).shareToQZone(share_title, share_url, share_describe, share_image_url);
            }
        });
    }

    /**
     * 分享方式
     *
     * @param scene 0是微信好友，1是微信朋友圈
     */
    private void shareWay(int scene) {
        // Builds a webpage message from the row at position; scene selects the chat target
        // (WXSceneSession) or the timeline (WXSceneTimeline).
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = list.get(position).getApp_url();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = list.get(position).getApp_name();
        msg.description = list.get(position).getSummary();
        // The launcher icon is used as the thumbnail while this row's image has not loaded.
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        // A mutable ARGB_8888 copy is made so WxShareUtil.changeColor and the encoding with true
        // for recycling work on mBitmap while thumb stays usable for a later share.
        mBitmap = thumb.copy(Bitmap.Config.ARGB_8888, true);
        mBitmap = WxShareUtil.changeColor(mBitmap);
        msg.thumbData = Util.bmpToByteArray(mBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is the type followed by the current millisecond clock, so
        // "webpage" plus that number tells one request from another.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * With a null type only the millisecond value is returned.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void down() {

        Map<String, String> map = new HashMap<>();
        // The server receives the app id under the key book_id.
        map.put("book_id", list.get(position).getApp_id());
        JwHttpUtil.post(context, null, "downloadbook", false, map, new JwHttpUtil.JwHttpCallBack() {
            @Override
            public void netError() {
                warnDialog.show(StringConfig.netError);
            }

            @Override
            public void stringCallBack(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // A missing or non-numeric code reads as -1 and takes the warning branch with
                    // the server's message.
                    if (200 == jsonObject.optInt("code", -1)) {
                        String app_url = list.get(position).getApp_url();
                        // A null or empty URL is confirmed with the server but nothing is opened.
                        if (app_url != null && app_url.length() > 0) {
                            Uri uri = Uri.parse(app_url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        }
                    } else {
                        warnDialog.show(jsonObject.optString(StringConfig.jsonResMessage));
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the user sees no warning.
                    e.printStackTrace();
                }
            }
        });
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
        AppViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
            holder = new AppViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.itemAppIvPic);
            holder.tvTitle = (OverTextView) convertView.findViewById(R.id.itemAppTvTitle);
            holder.tvSummary = (OverTextView) convertView.findViewById(R.id.itemAppTvSummary);
            holder.tvSize = (OverTextView) convertView.findViewById(R.id.itemAppTvSize);
            holder.llSpot = (LinearLayout) convertView.findViewById(R.id.itemAppLlSpot);
            holder.ivPoint = (ImageView) convertView.findViewById(R.id.itemAppIvPoint);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        AppInfo appInfo = list.get(position);
        ViewGroup.LayoutParams layoutParams = holder.ivPic.getLayoutParams();
        // The icon is a square one sixth of the screen width, e.g. 180 px on a 1080 px wide
        // screen.
        layoutParams.width = layoutParams.height = (ScreenUtils.getScreenWidth() / 6);
        holder.ivPic.setLayoutParams(layoutParams);
        // This row image goes through bitmapUtils, while the share thumbnail is loaded separately
        // by DownPic through ImageLoader.
        bitmapUtils.display(holder.ivPic, appInfo.getImage_url());
        holder.tvTitle.setText(appInfo.getApp_name());
        holder.tvSummary.setText(appInfo.getSummary());
        holder.tvSize.setText(appInfo.getSize());

        // Each bind installs new listeners that capture this call's position, so a recycled row
        // view acts on the row it now shows.
        holder.llSpot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);
            }
        });

        holder.ivPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);
            }
        });

        return convertView;
    }

    private void showDialog(int position) {
        // The qualified name is needed because the parameter hides the field of the same name.
        AppAdapter.this.position = position;
        downAppDialog.show();
        // thumb is cleared before the new task starts, so a share made before this image loads
        // falls back to the launcher icon instead of the previous row's image.
        thumb = null;
        downPic = new DownPic();
        String app_image_url = list.get(position).getImage_url();
        downPic.execute(app_image_url);
    }

    class DownPic extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            ImageSize imageSize = new ImageSize(100, 100);
            // The image is loaded synchronously on the worker thread at about 100x100; the thumb
            // field, which shareWay reads, is set on the main thread for the latest row only.
            return ImageLoader.getInstance().loadImageSync(params[0], imageSize);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Results of tasks started for an earlier tap are dropped, since downPic then points
            // to a newer task.
            if (this == downPic) {
                thumb = bitmap;
            }
        }
    }

    /**
     * Caches the row's child views in the row view's tag so recycled rows skip findViewById.
     */
    static class AppViewHolder {
        private ImageView ivPic;
        private OverTextView tvTitle;
        private OverTextView tvSummary;
        private OverTextView tvSize;
        private LinearLayout llSpot;
        private ImageView ivPoint;
    }
}

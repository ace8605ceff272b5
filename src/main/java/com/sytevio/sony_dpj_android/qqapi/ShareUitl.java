/*
 * Shares content to QQ through the Tencent instance that the constructor creates from
 * Constants.appid. Every public method first asks mTencent whether QQ is installed and, if not,
 * shows a WarnDialog from DialogUtil with StringConfig.noQQ instead. The two link methods fill the
 * params field with title, target URL, summary and image URL, then post the SDK share call to the
 * handler from ThreadManager.getMainHandler(), and MyIUiListener reports the result as a toast.
 * The plain-text method skips the SDK share and starts QQ directly with an ACTION_SEND intent.
 */
package com.sytevio.sony_dpj_android.qqapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.utils.DialogUtil;
import com.tencent.tauth.Tencent;

public class ShareUitl {

    private Tencent mTencent;
    private Context context;
    private Activity activity;
    private Bundle params;

    public ShareUitl(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // context is used for createInstance, isQQInstalled, the listener and the warning dialog;
        // activity is only the host passed to the SDK share call.
        mTencent = Tencent.createInstance(Constants.appid, context);
    }

    /**
     * 分享链接到QQ
     */
    public void shareToQQ(String share_title, String share_url, String share_text, String share_image_url) {
        if (mTencent.isQQInstalled(context)) {
            params = new Bundle();
            params.putString("title", share_title);
            params.putString("targetUrl", share_url);
            params.putString("summary", share_text);
            params.putString("imageUrl", share_image_url);
            // The share runs later, when that handler processes the posted Runnable, so this
            // method returns before any result reaches MyIUiListener.
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (null != mTencent) {
                        mTencent.shareToQQ(activity, params, new MyIUiListener(context));
                    }
                }
            });
        } else {
            WarnDialog warnDialog = DialogUtil.createWarnDialog(context);
            warnDialog.show(StringConfig.noQQ);
        }
    }

    /**
     * 分享链接到QQ空间
     */
    public void shareToQZone(String share_title, String share_url, String share_text, String share_image_url) {
        if (mTencent.isQQInstalled(context)) {
            params = new Bundle();
            params.putString("title", share_title);
            params.putString("targetUrl", share_url);
            params.putString("summary", share_text);
            params.putString("imageUrl", share_image_url);
            // This bundle entry is the only difference from the link shareToQQ; the same SDK
            // shareToQQ method is called below.
            params.putInt("cflag", 1);
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (null != mTencent) {
                        mTencent.shareToQQ(activity, params, new MyIUiListener(context));
                    }
                }
            });
        } else {
            WarnDialog warnDialog = DialogUtil.createWarnDialog(context);
            warnDialog.show(StringConfig.noQQ);
        }
    }

    /**
     * 分享纯文本
     * @param text
     */
    public void shareToQQ(String text) {
        if (mTencent.isQQInstalled(context)) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent names one fixed QQ component, so no app chooser appears; if that
            // component cannot be resolved, startActivity throws ActivityNotFoundException.
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            shareIntent.setComponent(comp);
            context.startActivity(shareIntent);
        } else {
            WarnDialog warnDialog = DialogUtil.createWarnDialog(context);
            warnDialog.show(StringConfig.noQQ);
        }
    }

}

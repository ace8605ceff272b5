package com.sytevio.sony_dpj_android.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.utils.LogUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享回调页: 微信分享结束后回到这里, 把结果文字交给发起分享的页面 (WXCallBackListener.wxCallBack) 后关闭.
 * A plain Activity without a layout (the manifest gives it a translucent framework theme).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is this activity, so results arrive in onResp below.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        // Closes at once; this screen is never meant to stay visible.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 分享结果, 文字同QQ分享 (qqapi.MyIUiListener)
     */
    @Override
    public void onResp(BaseResp resp) {
        String result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "取消了分享";
                break;
            // Every code other than OK and user-cancel, such as a denial or a send error, counts
            // as a failure.
            default:
                result = "分享失败";
                break;
        }
        LogUtil.d("===微信分享===", "=====>errCode: " + resp.errCode + ", " + result);

        // The listener is looked up when the result arrives rather than kept from when sharing
        // started.
        WXCallBackListener listener = findSharingScreen();
        // With no open sharing screen, the result is only logged.
        if (listener != null) {
            listener.wxCallBack(result);
        }
    }

    /**
     * 发起分享的页面: the detail screens that share (NewsDetailActivity, CaseDetailActivity,
     * CaseHtmlActivity, ServiceDetailActivity) add themselves to MyApplication.exitList in onCreate,
     * so the last one there that is a WXCallBackListener and not finishing is the newest open one,
     * which lies on top of the main screen. Without one, the share came from the main screen
     * (ManageActivity2.instance: 分享应用 and the download centre lists).
     */
    private WXCallBackListener findSharingScreen() {
        // Walks from the end, so the screen opened last wins over older ones below it.
        for (int i = MyApplication.exitList.size() - 1; i >= 0; i--) {
            Activity activity = MyApplication.exitList.get(i);
            // Screens already finishing are skipped so that a closing page does not get the
            // result.
            if (activity instanceof WXCallBackListener && !activity.isFinishing()) {
                return (WXCallBackListener) activity;
            }
        }
        // Only reached when no detail screen qualifies.
        if (ManageActivity2.instance != null && !ManageActivity2.instance.isFinishing()) {
            return ManageActivity2.instance;
        }
        return null;
    }
}

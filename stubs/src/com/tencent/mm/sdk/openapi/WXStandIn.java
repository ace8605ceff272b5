// Stand-in control for the old WeChat SDK (not part of the real SDK): the pretend WeChat behind
// IWXAPI. Tests say whether it is installed and read what was shared. When installed, sendReq
// answers the way WeChat does: it starts the app's own <package>.wxapi.WXEntryActivity with the
// response in the Intent's extras, which IWXAPI.handleIntent turns back into a
// SendMessageToWX.Resp for the handler.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public final class WXStandIn {

    private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.standin.errCode";
    private static final String EXTRA_ERR_STR = "com.tencent.mm.sdk.standin.errStr";
    private static final String EXTRA_TRANSACTION = "com.tencent.mm.sdk.standin.transaction";

    private static volatile boolean installed;
    private static volatile BaseReq lastRequest;

    private WXStandIn() {
    }

    /** Whether the pretend WeChat is installed (and supports the API); false until set. */
    public static void setInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    /** The last request given to IWXAPI.sendReq, or null. */
    public static BaseReq lastRequest() {
        return lastRequest;
    }

    /** Back to "not installed", no request recorded. */
    public static void reset() {
        installed = false;
        lastRequest = null;
    }

    static final class Api implements IWXAPI {

        private final Context context;

        /**
         * appId is ignored here, unlike the SDK.
         */
        Api(Context context, String appId) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return installed;
        }

        /**
         * Records the request. Without WeChat answers false; with it, starts
         * <package>.wxapi.WXEntryActivity carrying ERR_OK and the request's transaction.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            lastRequest = req;
            // Only a null request is refused here; the real SDK also refuses one whose arguments
            // fail its check.
            if (!installed || req == null) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            // Always ERR_OK with no errStr: unlike real WeChat, a cancel or failure is never
            // reported.
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        /**
         * Rebuilds the response from an Intent made by sendReq and gives it to handler.onResp;
         * false for an Intent that carries none.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            if (handler != null) {
                handler.onResp(resp);
            }
            return true;
        }
    }
}

// Stand-in for the QQ SDK (com.tencent.tauth.Tencent): the app's handle on QQ. The pretend QQ is
// controlled by QQStandIn: shareToQQ records the Bundle. The real answer would come back through
// onActivityResult, which the app does not forward, so the listener is not called.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        // Ignores appId and context, which the SDK uses.
        return new Tencent();
    }

    /** False unless a test said QQStandIn.setInstalled(true). */
    public boolean isQQInstalled(Context context) {
        return QQStandIn.isInstalled();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        QQStandIn.record(params);
    }
}

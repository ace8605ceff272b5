// Stand-in control for the QQ SDK (not part of the real SDK): the pretend QQ behind Tencent.
// Tests say whether it is installed and read the last Bundle shared.
package com.tencent.tauth;

import android.os.Bundle;

public final class QQStandIn {

    private static volatile boolean installed;
    private static volatile Bundle lastShare;

    private QQStandIn() {
    }

    /** Whether the pretend QQ is installed; false until set. */
    public static void setInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    /** A copy of the Bundle last given to Tencent.shareToQQ, or null. */
    public static Bundle lastShare() {
        return lastShare;
    }

    /** Back to "not installed", nothing shared. */
    public static void reset() {
        installed = false;
        lastShare = null;
    }

    static boolean isInstalled() {
        return installed;
    }

    static void record(Bundle params) {
        lastShare = params == null ? null : new Bundle(params);
    }
}

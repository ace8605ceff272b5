package com.sytevio.sony_dpj_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.VersionUtil;
import com.tencent.mm.sdk.openapi.WXStandIn;
import com.tencent.tauth.QQStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * Starts screens the way the app does, for the job tests: a clean stand-in backend, the user's state
 * as the app keeps it, and the activity a screen starts next.
 */
public final class TestApp {
    /** The seeded account of the stand-in backend (stubs/server/seed.json). */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private TestApp() {
    }

    /**
     * Call first in every test: resets the backend and the share stand-ins, forgets the screens an
     * earlier test left in the app's statics, and marks the privacy policy as agreed for this version
     * (as PrivacyPolicyActivity does), so that the launcher goes straight to the main screen.
     */
    public static String reset() {
        String base = TestServer.start();
        MyApplication.exitList.clear();
        WXStandIn.reset();
        QQStandIn.reset();
        MyApplication.getContext().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("version_name", VersionUtil.getVersionName(MyApplication.getContext())).putBoolean("read_privacy", true).apply();
        return base;
    }

    /** Logs the seeded user in as LoginActivity leaves it: the ticket, the name and "loged". */
    public static String login() {
        String ticket = TestServer.login(PHONE);
        SPUtil.putString(StringConfig.ticket, ticket);
        SPUtil.putString(StringConfig.name, PHONE);
        SPUtil.putString(StringConfig.loged, "-1");
        return ticket;
    }

    /** Creates, starts and resumes the activity with the intent its caller builds. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(MyApplication.getContext(), cls));
    }

    /** The activity that from starts next (waiting up to ms of the app's clock), created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, long ms) {
        Intent intent = null;
        for (long t = 0; intent == null && t <= ms; t += 50) {
            idle(50);
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets ms pass on the app's clock and in real time, in 50 ms steps, so that replies from the
     * network and the app's own worker threads (which sleep in real time) arrive on the way.
     */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Pulls a pull-to-refresh view by touch (see the stand-in PullToRefreshBase): 300 px down from
     * near its top, or up from near its bottom when up is true.
     */
    public static void pull(View ptr, boolean up) {
        float x = ptr.getWidth() / 2f;
        float from = up ? ptr.getHeight() - 10 : 10;
        float to = up ? from - 300 : from + 300;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            ptr.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The newest dialog of this class that is showing now, or null. */
    public static <T extends Dialog> T shownDialog(Class<T> cls) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) found = cls.cast(d);
        }
        return found;
    }
}

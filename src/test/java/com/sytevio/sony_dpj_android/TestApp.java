package com.sytevio.sony_dpj_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.VersionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.mm.sdk.openapi.WXStandIn;
import com.tencent.tauth.QQStandIn;

import org.robolectric.Robolectric;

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
     * Pulls ptr by touch once it has finished refreshing: down at the top of its list (refresh) or,
     * with down false, up at its bottom (the next page).
     */
    public static void pull(final PullToRefreshBase<? extends AbsListView> ptr, boolean down) {
        for (int t = 0; ptr.isRefreshing() && t < 10000; t += 50) {
            idle(50); // some screens end the refresh with postDelayed
        }
        AbsListView list = ptr.getRefreshableView();
        list.setSelection(down ? 0 : list.getCount() - 1);
        idle(100);
        for (int i = 0; i < 50 && list.getChildCount() > 0 && (down ? list.getFirstVisiblePosition() > 0
                || list.getChildAt(0).getTop() < list.getPaddingTop() : list.getLastVisiblePosition() < list.getCount() - 1); i++) {
            drag(list, down ? 10 : list.getHeight() - 10, down ? list.getHeight() - 10 : 10); // where setSelection falls short
            idle(100);
        }
        drag(ptr, down ? 50 : 350, down ? 350 : 50);
    }

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float y = i == 0 ? from : i == 1 ? (from + to) / 2 : to;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], view.getWidth() / 2f, y, 0));
        }
    }

    /**
     * Waits until the app's start-up task (MyApplication.CopyFiles, a background task) has pointed
     * StringConfig's cache paths at this run's folder, where the detail screens write their pages.
     */
    public static void awaitCacheFolder() {
        final String dir = "file://" + MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/";
        TestServer.waitUntil(() -> dir.equals(StringConfig.filesCachePath));
    }
}

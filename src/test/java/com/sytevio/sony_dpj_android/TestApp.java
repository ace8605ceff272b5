package com.sytevio.sony_dpj_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.sytevio.sony_dpj_android.utils.VersionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.mm.sdk.openapi.WXStandIn;
import com.tencent.tauth.QQStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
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
        // Starts the backend once and resets it to its seed data on every call.
        String base = TestServer.start();
        // Statics outlive a single test, so screens registered by an earlier test would otherwise
        // be found again.
        MyApplication.exitList.clear();
        try {
            // FileProvider keeps the folders of the first run's files in a static; each test has its own.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        WXStandIn.reset();
        QQStandIn.reset();
        // The stored version must equal the running one, or the privacy page would be shown again.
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
        // setup() runs create, start and resume, and the resumed instance is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(MyApplication.getContext(), cls));
    }

    /** The activity that from starts next (waiting up to ms of the app's clock), created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, long ms) {
        Intent intent = null;
        // Polls every 50 ms, including at t = ms: ms = 5000 gives up to 101 checks.
        for (long t = 0; intent == null && t <= ms; t += 50) {
            idle(50);
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        try {
            // Started with the same intent, so extras set by the caller reach the new screen.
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
        // ms is rounded up to whole 50 ms steps: idle(120) advances 150 ms.
        for (long t = 0; t < ms; t += 50) {
            // Advances the looper clock so postDelayed work comes due; the sleep below lets real
            // threads run.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Lets time pass as idle(ms) does until cond holds, for at most ms; then fails. For waits that
     * the app's own delays are part of (postDelayed), which TestServer.waitUntil does not run.
     */
    public static void idleUntil(long ms, Callable<Boolean> cond) {
        // Checks before each idle, so a condition already true costs no time; ms = 1000 gives 11
        // checks.
        for (long t = 0; t <= ms; t += 100) {
            try {
                // Exceptions count as not yet true, as in TestServer.waitUntil.
                if (Boolean.TRUE.equals(cond.call())) return;
            } catch (Exception e) {
                // not yet
            }
            idle(100);
        }
        throw new AssertionError("condition not met within " + ms + " ms");
    }

    /** The message of the warning (WarnDialog) or confirmation (MyAlertDialog) showing last, or null. */
    public static String warning() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        // A WarnDialog has the first id and a MyAlertDialog the second; other dialogs give null.
        TextView text = dialog.findViewById(R.id.warnDialogTvMessage);
        if (text == null) text = dialog.findViewById(R.id.alertDialogTvMessage);
        return text == null ? null : text.getText().toString();
    }

    /** Taps the OK button of the warning or confirmation showing last. */
    public static void ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.findViewById(R.id.warnDialogIvLoadingTvSure);
        (button != null ? button : dialog.findViewById(R.id.alertDialogTvSure)).performClick();
        idle(50);
    }

    /** Hands the result that callee finished with back to caller, which started it for a result. */
    public static void result(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The texts a view shows (itself and its shown children), top to bottom, joined by " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views are skipped together with their whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The row of list that shows text, scrolled into view; fails when there is none. */
    public static View row(ListView list, String text) {
        for (int position = 0; position < list.getCount(); position++) {
            // Each row is scrolled to so that it is laid out; rows off screen have no child view.
            list.setSelection(position);
            idle(50);
            // Child indexes count from the first visible row, not from the adapter's position 0.
            View child = list.getChildAt(position - list.getFirstVisiblePosition());
            if (child != null && texts(child).contains(text)) return child;
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** Taps the row of list that shows text, as a finger does (the list's item click). */
    public static void clickRow(ListView list, String text) {
        View child = row(list, text);
        int position = list.getPositionForView(child);
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
    }

    /** The texts of the dialog shown last. */
    public static String dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Pulls ptr by touch once it has finished refreshing: down at the top of its list (a refresh)
     * or, with fromEnd, up at its bottom (the next page); see PullToRefreshBase's comment.
     */
    public static void pull(PullToRefreshBase<? extends AbsListView> ptr, boolean fromEnd) {
        // Waits at most 10 s for the previous refresh to end.
        for (int t = 0; ptr.isRefreshing() && t < 10000; t += 50) {
            idle(50); // some screens end the refresh with postDelayed
        }
        AbsListView list = ptr.getRefreshableView();
        // For the end, the last item; otherwise the first.
        list.setSelection(fromEnd ? list.getCount() - 1 : 0);
        idle(100);
        // Up to 50 drags, only while the list is not fully at its top or bottom edge; an empty
        // list skips them.
        for (int i = 0; i < 50 && list.getChildCount() > 0 && (fromEnd ? list.getLastVisiblePosition() < list.getCount() - 1
                : list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop()); i++) {
            drag(list, fromEnd ? list.getHeight() - 10 : 10, fromEnd ? 10 : list.getHeight() - 10); // where setSelection falls short
            idle(100);
        }
        // A 300 px drag on the refresh wrapper itself, which starts the pull.
        drag(ptr, fromEnd ? 350 : 50, fromEnd ? 50 : 350);
    }

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // DOWN at from, one MOVE halfway, one MOVE at to, then UP at to, 10 ms apart.
            float y = i == 0 ? from : i == 1 ? (from + to) / 2 : to;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], view.getWidth() / 2f, y, 0));
        }
    }

    /** The newest dialog of this class that is showing now, or null. */
    public static <T extends Dialog> T shownDialog(Class<T> cls) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Later dialogs overwrite earlier matches, so the newest showing one is returned.
            if (cls.isInstance(d) && d.isShowing()) found = cls.cast(d);
        }
        return found;
    }

    /**
     * Waits until the app's start-up task (MyApplication.CopyFiles, a background task) has pointed
     * StringConfig's cache paths at this run's folder, where the detail screens write their pages.
     */
    public static void awaitCacheFolder() {
        // Both values must use the same folder, which changes with every test run.
        final String dir = "file://" + MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/";
        TestServer.waitUntil(() -> dir.equals(StringConfig.filesCachePath));
    }

    /** Threads of Volley request queues now running (their network dispatchers). */
    public static long volleyThreads() {
        // Counts dispatcher threads across the whole JVM, including queues left from earlier
        // tests.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Types text into the EditText of the activity, as the user does. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits until the warning or confirmation showing last says text. */
    public static void waitWarning(final String text) {
        TestServer.waitUntil(() -> text.equals(warning()));
    }

    /** The text of a view in the dialog shown last, while it shows; else null. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Throws if the dialog has no such view, or if it is not a TextView.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    /** The intent the activity started next, which must be for cls. */
    public static Intent started(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails with a null pointer exception if nothing was started.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}

package com.sytevio.sony_dpj_android;

import android.os.Looper;

import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.utils.StableContent;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend (stubs/server) for the tests and points the app at it.
 */
public final class TestServer {

    private static final int WAIT_STEP_MS = 20;
    /**
     * 500 steps of 20 ms gives the 10 s limit.
     */
    private static final int WAIT_STEPS = 500; // 10 s; counted, since Robolectric's clock does not run by itself

    private static StandInBackend backend;

    private TestServer() {
    }

    /**
     * Starts the server once per JVM/classloader on a free 127.0.0.1 port, resets its state to the seed,
     * and sets NetConfig.head, NetConfig.appUrl and StableContent.BASE_URL. Call it before the app's
     * classes that copy NetConfig.head (UrlUtils) load. Returns the base, "http://127.0.0.1:<port>/".
     */
    public static synchronized String start() {
        // Port 0 lets the system pick a free port; later calls reuse the same server.
        if (backend == null) {
            try {
                backend = StandInBackend.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in backend did not start", e);
            }
        }
        // Every call drops all state from earlier tests, including sessions and custom answers.
        backend.reset();
        String base = backend.base();
        // Base and share-page URLs are set on each call, since app statics may have been changed
        // since.
        NetConfig.head = base;
        NetConfig.appUrl = base + "html/share.html";
        StableContent.BASE_URL = base;
        return base;
    }

    /**
     * Idles the main looper until cond is true, for at most 10 s; then fails. A cond that throws counts
     * as not yet true (the last exception is the failure's cause).
     */
    public static void waitUntil(Callable<Boolean> cond) {
        Throwable last = null;
        for (int i = 0; i < WAIT_STEPS; i++) {
            // Runs queued main-looper work before each check, so posted callbacks can make cond
            // true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(cond.call())) {
                    return;
                }
                // A plain false clears an earlier exception, so only a throw on the last step
                // becomes the cause.
                last = null;
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(WAIT_STEP_MS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing, so callers can still see it.
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted while waiting", e);
            }
        }
        AssertionError error = new AssertionError("condition not met within 10 s");
        if (last != null) {
            error.initCause(last);
        }
        throw error;
    }

    /** The last security code the server made for (phone, action "register" or "reset"), or null. */
    public static String securityCode(String phone, String action) {
        return server().securityCode(phone, action);
    }

    /**
     * What the server holds for a user, or null when there is none. Keys: mobile, password (md5 hex),
     * nickname, city_id, email, image_url, favourites (List of "category:item_id", oldest first),
     * history (List of keywords, newest first), signins (List of "activity_id:city_id").
     */
    public static Map<String, Object> user(String phone) {
        return server().user(phone);
    }

    /** The phone of the user whose live session this ticket is, or null. */
    public static String sessionUser(String ticket) {
        return server().sessionUser(ticket);
    }

    /** Opens a session for an existing user (as login does) and returns its ticket, or null. */
    public static String login(String phone) {
        return server().login(phone);
    }

    /** Until the next start(), the server answers every request to endpoint (e.g. "gethome") with body. */
    public static void answer(String endpoint, String body) {
        server().answer(endpoint, body);
    }

    private static synchronized StandInBackend server() {
        if (backend == null) {
            throw new IllegalStateException("TestServer.start() has not been called");
        }
        return backend;
    }

    /**
     * Runs whileOff with the server off the network (connections refused, as when the phone is
     * offline), then starts it again at the same address, from the seed (sessions are gone).
     */
    public static void offline(Runnable whileOff) {
        // The port is kept so that URLs the app already holds are valid again after the restart.
        int port = java.net.URI.create(server().base()).getPort();
        backend.stop();
        try {
            whileOff.run();
        } finally {
            try {
                // Restarts even if whileOff throws; the new server starts from the seed, so old
                // tickets no longer work.
                backend = StandInBackend.start(port);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in backend did not restart", e);
            }
        }
    }
}

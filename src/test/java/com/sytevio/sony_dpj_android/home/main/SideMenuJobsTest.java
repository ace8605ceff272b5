/*
 * Opens the main screen's side menu with real touch events and checks its user summary and entries
 * for a logged-in user, a logged-out one and one whose ticket the server rejects. It also covers
 * the share dialog, the version check, the about screen and the new-policy dot. touch sends a
 * down/up pair through the window so the menu's gesture handling sees them, and tap clicks an
 * entry and returns the activity class it started, or null. Warnings are matched on their message
 * text and dismissed with warnedAndOk before the next step. The share tests set the WXStandIn and
 * QQStandIn installed flags to choose which path runs.
 */
package com.sytevio.sony_dpj_android.home.main;

import static com.sytevio.sony_dpj_android.TestApp.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.menu.AboutActivity;
import com.sytevio.sony_dpj_android.menu.MyJoinedActivity;
import com.sytevio.sony_dpj_android.menu.collection.CollectionActivity;
import com.sytevio.sony_dpj_android.menu.login.JoinActivityNext;
import com.sytevio.sony_dpj_android.menu.login.LoginActivity;
import com.sytevio.sony_dpj_android.menu.login.PrivacyPolicyActivity;
import com.sytevio.sony_dpj_android.menu.login.PrivacyPolicyWebViewActivity;
import com.sytevio.sony_dpj_android.menu.personal_center.PersonalCenterActivity;
import com.sytevio.sony_dpj_android.menu.service_network.ServiceMenuActivity;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXStandIn;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.QQStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The main screen's side menu (user summary, login gate), share the app, version check,
 * about, and the new-policy dot, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuJobsTest {

    /** A finger's tap at (x, y) of the activity's window. */
    private static void touch(Activity activity, float x, float y) {
        // Dispatching to the decor view routes the events to whatever lies at (x, y), as a finger
        // would, instead of calling a listener directly.
        View window = activity.getWindow().getDecorView();
        // Both events share down time t, and the up comes 50 ms later, which makes a short tap
        // rather than a long press or a drag.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The idle lets the menu's open or close finish before the caller checks what is shown.
        TestApp.idle(400);
    }

    private static void touch(View view) {
        // getLocationInWindow gives the top-left corner in window coordinates, and half the size
        // is added to hit the centre: a 40×60 view at (10, 100) is tapped at (30, 130).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch((Activity) view.getContext(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** The main screen, its side menu opened by the user from the home tab's title bar. */
    private static ManageActivity2 openMenu() {
        ManageActivity2 m2 = TestApp.start(ManageActivity2.class);
        // The icon exists only once the home fragment has inflated its view; the extra idle gives
        // it a laid-out position for touch to read.
        TestServer.waitUntil(() -> m2.findViewById(R.id.tabAIvMenu) != null);
        TestApp.idle(300);
        touch(m2.findViewById(R.id.tabAIvMenu));
        return m2;
    }

    /** Waits for the warning dialog with message, then taps its OK. */
    private static void warnedAndOk(String message) {
        // dialogText reads the latest dialog, and the dialog may appear only after a server reply,
        // so the text is awaited.
        TestServer.waitUntil(() -> message.equals(dialogText(R.id.warnDialogTvMessage)));
        ShadowDialog.getLatestDialog().findViewById(R.id.warnDialogIvLoadingTvSure).performClick();
    }

    private static Class<?> started(ManageActivity2 m2) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // null means nothing was started.
        Intent intent = shadowOf(m2).getNextStartedActivity();
        if (intent == null) return null;
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an AssertionError instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static Class<?> tap(ManageActivity2 m2, int id) {
        m2.findViewById(id).performClick();
        // The short idle lets the click's activity start be recorded before it is read.
        TestApp.idle(50);
        return started(m2);
    }

    @Test
    public void menuOpensFromEveryTabWithUserSummaryAndEntries() {
        TestApp.reset();
        TestApp.login();
        ManageActivity2 m2 = openMenu();
        View about = m2.findViewById(R.id.about);
        int[] tabs = {R.id.home_tab_btn_2, R.id.home_tab_btn_3, R.id.home_tab_btn_4, R.id.home_tab_btn_5, R.id.home_tab_btn_6};
        int[] icons = {R.id.tabBIvMenu, R.id.tabCIvMenu, R.id.tabDIvMenu, R.id.tabEIvMenu, R.id.tabFIvMenu};
        // Each pass checks the menu is open, closes it with a tap on the content near the right
        // edge, selects the next tab and reopens the menu from that tab's icon, so the menu is
        // reached from all six tabs.
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(about.isShown());
            View window = m2.getWindow().getDecorView();
            touch(m2, window.getWidth() - 50, window.getHeight() / 2f); // the content still in view closes the menu
            assertFalse(about.isShown());
            touch(m2.findViewById(tabs[i]));
            int icon = icons[i];
            TestServer.waitUntil(() -> m2.findViewById(icon) != null && m2.findViewById(icon).isShown());
            touch(m2.findViewById(icon));
        }
        assertTrue(about.isShown());

        TextView nick = m2.findViewById(R.id.leftMenuNickName);
        TestServer.waitUntil(() -> nick.getVisibility() == View.VISIBLE);
        Map<String, Object> user = TestServer.user(TestApp.PHONE);
        Set<String> joined = new HashSet<>();
        // Each signin string starts with an id before a colon; counting distinct ids means several
        // sign-ins for one activity count once.
        for (Object s : (List<?>) user.get("signins")) joined.add(s.toString().split(":")[0]);
        assertEquals(user.get("nickname"), nick.getText().toString());
        assertEquals("" + joined.size(), ((TextView) m2.findViewById(R.id.leftMenuTvActivityCount)).getText().toString());
        assertEquals("" + ((List<?>) user.get("favourites")).size(), ((TextView) m2.findViewById(R.id.leftMenuTvEnjoyCount)).getText().toString());
        assertEquals(View.GONE, m2.findViewById(R.id.leftMenuLlLogin).getVisibility());
        ImageView head = m2.findViewById(R.id.leftMenuCirCleHead); // the seed's "head" image: 64 px of #F4D03F
        // The head image is filled from the server after the menu opens, so the test waits until
        // its centre pixel has the seed colour.
        TestServer.waitUntil(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(32, 32) == 0xFFF4D03F);

        // Each logged-in entry opens its own screen; the head image, nickname and personal-center
        // entry all lead to the same one.
        assertEquals(ServiceMenuActivity.class, tap(m2, R.id.customerservice));
        assertEquals(MyJoinedActivity.class, tap(m2, R.id.takepartinactivity));
        assertEquals(PersonalCenterActivity.class, tap(m2, R.id.personcenter));
        assertEquals(PersonalCenterActivity.class, tap(m2, R.id.leftMenuCirCleHead));
        assertEquals(PersonalCenterActivity.class, tap(m2, R.id.leftMenuNickName));
        assertEquals(CollectionActivity.class, tap(m2, R.id.favorites));
    }

    @Test
    public void loggedOutOrExpiredMenuAsksToLogIn() {
        TestApp.reset();
        ManageActivity2 m2 = openMenu();
        assertEquals(View.VISIBLE, m2.findViewById(R.id.leftMenuLlLogin).getVisibility());
        assertEquals(View.GONE, m2.findViewById(R.id.leftMenuNickName).getVisibility());
        assertEquals(LoginActivity.class, tap(m2, R.id.login));
        assertEquals(JoinActivityNext.class, tap(m2, R.id.join));
        // Logged out, each of these entries starts nothing at first: it warns, and only the
        // warning's OK starts the login screen.
        for (int id : new int[]{R.id.takepartinactivity, R.id.personcenter, R.id.favorites, R.id.leftMenuCirCleHead}) {
            assertNull(tap(m2, id));
            warnedAndOk(StringConfig.notLogin);
            assertEquals(LoginActivity.class, started(m2));
        }

        // A ticket the server no longer knows: getleftinfo answers 408, the menu logs out.
        TestApp.reset();
        // A stored ticket and name make the app behave as logged in until the server rejects the
        // ticket.
        SPUtil.putString(StringConfig.ticket, "expired-ticket");
        SPUtil.putString(StringConfig.name, TestApp.PHONE);
        m2 = openMenu();
        warnedAndOk(StringConfig.ticketOverTime);
        assertEquals(LoginActivity.class, started(m2));
        // The rejected ticket is cleared to an empty string, and the login panel returns.
        assertEquals("", SPUtil.getString(StringConfig.ticket));
        assertEquals(View.VISIBLE, m2.findViewById(R.id.leftMenuLlLogin).getVisibility());
        assertNull(tap(m2, R.id.favorites));
        warnedAndOk(StringConfig.notLogin);
    }

    @Test
    public void shareAppThroughWeChatAndQQ() {
        TestApp.reset();
        // Both apps are marked installed, so sharing builds requests instead of warning.
        WXStandIn.setInstalled(true);
        QQStandIn.setInstalled(true);
        ManageActivity2 m2 = openMenu();
        int[] buttons = {R.id.shareDialogRbWxFriends, R.id.shareDialogRbWxCircle};
        // The loop index is also the expected WeChat scene: 0 for the friends button, 1 for the
        // circle button.
        for (int scene = 0; scene < 2; scene++) {
            m2.findViewById(R.id.shareapp).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[scene]).performClick();
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXStandIn.lastRequest();
            assertEquals(scene, req.scene);
            assertEquals(NetConfig.appUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertTrue(req.message.thumbData.length > 0);
            // The share leads to another activity being started from the main screen; only after
            // that does the success warning appear.
            TestApp.next(m2, 500);
            warnedAndOk("分享成功");
        }

        m2.findViewById(R.id.shareapp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareDialogRbQQ).performClick();
        TestApp.idle(50);
        Bundle qq = QQStandIn.lastShare();
        assertEquals(NetConfig.appUrl, qq.getString("targetUrl"));
        // A share to QQ friends carries no "cflag", while the QZone share below sets it to 1.
        assertFalse(qq.containsKey("cflag"));
        m2.findViewById(R.id.shareapp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareDialogRbQZone).performClick();
        TestApp.idle(50);
        assertEquals(NetConfig.appUrl, QQStandIn.lastShare().getString("targetUrl"));
        assertEquals(1, QQStandIn.lastShare().getInt("cflag"));
    }

    @Test
    public void shareWithoutTheAppsSaysSo() {
        TestApp.reset();
        ManageActivity2 m2 = openMenu();
        int[] buttons = {R.id.shareDialogRbWxFriends, R.id.shareDialogRbWxCircle, R.id.shareDialogRbQQ, R.id.shareDialogRbQZone};
        // Parallel to buttons: both WeChat buttons warn with noWeixin, and both QQ buttons with
        // noQQ.
        String[] messages = {StringConfig.noWeixin, StringConfig.noWeixin, StringConfig.noQQ, StringConfig.noQQ};
        for (int i = 0; i < buttons.length; i++) {
            m2.findViewById(R.id.shareapp).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            warnedAndOk(messages[i]);
        }
        // Nothing is started and no QQ share is recorded when neither app is installed.
        assertNull(started(m2));
        assertNull(QQStandIn.lastShare());
    }

    @Test
    public void versionCheckOffersNewerVersion() {
        // reset returns the server's base address, under which the download page is expected.
        String base = TestApp.reset();
        ManageActivity2 m2 = openMenu();
        m2.findViewById(R.id.checkversion).performClick();
        TestServer.waitUntil(() -> "发现新版本,是否更新?".equals(dialogText(R.id.alertDialogTvMessage)));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogTvSure).performClick();
        // Confirming the update hands the download page to a VIEW intent rather than to an
        // activity of the app.
        Intent view = shadowOf(m2).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "html/download.html", view.getDataString());
    }

    @Test
    public void versionCheckWithoutNewerVersionSaysLatest() {
        TestApp.reset();
        Context app = MyApplication.getContext(); // the installed app as new as the server's (seed app_version 1.6)
        // The package manager's stored version name is changed so the installed app reports the
        // same version as the server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.6";
        ManageActivity2 m2 = openMenu();
        m2.findViewById(R.id.checkversion).performClick();
        warnedAndOk("您当前为最新版本");
        assertNull(started(m2));
    }

    @Test
    public void aboutShowsAppVersion() {
        TestApp.reset();
        ManageActivity2 m2 = openMenu();
        m2.findViewById(R.id.about).performClick();
        AboutActivity about = TestApp.next(m2, 200);
        // The about screen shows the installed version name, "1.5" unless a test changes it.
        assertEquals("版本号: V1.5", ((TextView) about.findViewById(R.id.aboutActivityTvVersion)).getText().toString());
    }

    @Test
    public void newerPolicyLightsDotUntilReadFromMenu() {
        TestApp.reset();
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        // A stored policy version of "1" is older than the server's "2", so the menu lights the
        // dot.
        sp.edit().putString("privacy_policy_version", "1").apply();
        ManageActivity2 m2 = openMenu();
        View dot = m2.findViewById(R.id.img_new_privacy_policy);
        TestServer.waitUntil(() -> dot.getVisibility() == View.VISIBLE);
        // The default here is true, so passing proves the menu wrote read_privacy as false.
        assertFalse(sp.getBoolean("read_privacy", true));

        m2.findViewById(R.id.privacy_policy).performClick();
        PrivacyPolicyActivity policy = TestApp.next(m2, 200);
        policy.findViewById(R.id.text_privacy_policy).performClick();
        // Intents are consumed until the web page activity with the policy URL appears, since
        // other starts may come first.
        TestServer.waitUntil(() -> {
            Intent page = shadowOf(policy).getNextStartedActivity();
            return page != null && PrivacyPolicyWebViewActivity.class.getName().equals(page.getComponent().getClassName())
                    && page.getStringExtra("url").endsWith("html/policy.html");
        });
        policy.findViewById(R.id.btn_return).performClick();
        assertTrue(policy.isFinishing());
        // Robolectric does not deliver activity results on its own, so the policy screen's result
        // is handed to the main screen here; that result hides the dot.
        shadowOf(m2).receiveResult(policy.getIntent(), shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        assertEquals(View.GONE, dot.getVisibility());
        assertTrue(sp.getBoolean("read_privacy", false));

        // Closed and opened again, the menu asks with the version now read: the dot stays off.
        touch(m2.findViewById(R.id.tabAIvMenu));
        touch(m2.findViewById(R.id.tabAIvMenu));
        TestApp.idle(1000);
        assertEquals("2", sp.getString("privacy_policy_version", ""));
        assertEquals(View.GONE, dot.getVisibility());
    }
}

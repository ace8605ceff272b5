/*
 * Drives the app from its launch activity through the privacy-policy gate to the six-tab main
 * screen under Robolectric, and checks what each path leaves in the "data" shared preferences.
 * Each test starts from TestApp.reset() with a fresh handle on those preferences, and the policy
 * tests clear them first so the launch screen routes to the policy screen. The tab test clicks
 * each tab button in turn, uses assertVisible to check that exactly one tab fragment of the
 * expected class is shown, and then waits for text from the server to appear in it.
 */
package com.sytevio.sony_dpj_android.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.home.tab_a.TabAFragment;
import com.sytevio.sony_dpj_android.home.tab_b.TabBFragment;
import com.sytevio.sony_dpj_android.home.tab_c.jw_tab_c.TabCFragment;
import com.sytevio.sony_dpj_android.home.tab_d.TabDFragment;
import com.sytevio.sony_dpj_android.home.tab_e.TabEFragment;
import com.sytevio.sony_dpj_android.home.tab_f.TabFFragment;
import com.sytevio.sony_dpj_android.menu.login.PrivacyPolicyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splash, privacy gate, main tabs: the app as it starts from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
    /**
     * The same "data" preferences the app reads, so a test can clear them before launch and then
     * inspect what agreeing or refusing wrote.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() {
        // Reset runs before the preferences are fetched, so sp sees the state each test starts
        // from.
        TestApp.reset();
        sp = MyApplication.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    @Test
    public void splashShowsTheStartImageThenTheMainScreen() {
        final LaunchActivity launch = TestApp.start(LaunchActivity.class);
        final ImageView pic = launch.findViewById(R.id.launchPic);
        TestApp.idle(1000);
        TestServer.waitUntil(() -> pic.getDrawable() != null);
        // After a second of idle time the splash has its image but has not started anything yet;
        // the main screen follows only within the next 3000 ms.
        assertNull(shadowOf(launch).getNextStartedActivity());

        assertTrue(TestApp.next(launch, 3000) instanceof ManageActivity2);
    }

    @Test
    public void firstRunAsksForThePolicyAndAgreeingOpensTheMainScreen() {
        // With the preferences cleared, including read_privacy, the launch screen opens the policy
        // screen instead of the main screen.
        sp.edit().clear().apply();
        PrivacyPolicyActivity policy = TestApp.next(TestApp.start(LaunchActivity.class), 3000);
        assertEquals("1.5", policy.getIntent().getStringExtra("version"));
        View agree = policy.findViewById(R.id.btn_agree);
        // The agree button starts disabled and becomes enabled only after idle time, so the test
        // idles up to 15 s before it clicks.
        assertFalse(agree.isEnabled());
        TestApp.idleUntil(15000, agree::isEnabled);

        agree.performClick();
        assertTrue(TestApp.next(policy, 100) instanceof ManageActivity2);
        // Agreeing stores the same version string "1.5" that the launch screen passed to the
        // policy screen as its "version" extra.
        assertEquals("1.5", sp.getString("version_name", ""));
        assertTrue(sp.getBoolean("read_privacy", false));
        // The policy agreed to is the current one, so the menu's check finds nothing newer.
        assertEquals("2", sp.getString("privacy_policy_version", "0"));
    }

    @Test
    public void refusingThePolicyClosesTheApp() {
        sp.edit().clear().apply();
        PrivacyPolicyActivity policy = TestApp.next(TestApp.start(LaunchActivity.class), 3000);
        policy.findViewById(R.id.btn_refuse).performClick();
        assertTrue(policy.isFinishing());
        assertNull(shadowOf(policy).getNextStartedActivity());
        assertFalse(sp.getBoolean("read_privacy", false));
    }

    @Test
    public void eachTabShowsItsOwnFragmentFilledFromTheServer() {
        final ManageActivity2 main = TestApp.start(ManageActivity2.class);
        TestServer.waitUntil(() -> {
            ListView list = main.findViewById(R.id.tabAListView);
            // The list carries header views, so the wrapped adapter is asked for the count; 3
            // means the server's rows have arrived.
            return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3;
        });
        assertVisible(main, TabAFragment.class);

        // Each row pairs a tab button id, the fragment class that button must show, and a text the
        // server supplies for that tab.
        Object[][] tabs = {
                {R.id.home_tab_btn_2, TabBFragment.class, "示例投影新闻月报"},
                {R.id.home_tab_btn_3, TabCFragment.class, "演播室LED屏背景"},
                {R.id.home_tab_btn_4, TabDFragment.class, "LED屏 C2"},
                {R.id.home_tab_btn_5, TabEFragment.class, "夏季用户见面会"},
                {R.id.home_tab_btn_6, TabFFragment.class, "商显 产品彩页"},
        };
        for (final Object[] tab : tabs) {
            main.findViewById((Integer) tab[0]).performClick();
            // The short idle lets the fragment switch go through before visibility is checked.
            TestApp.idle(100);
            final Fragment shown = assertVisible(main, (Class<?>) tab[1]);
            // The fragment is shown before its data arrives, so the test waits up to 5 s for the
            // server text in its views.
            TestApp.idleUntil(5000, () -> TestApp.texts(shown.getView()).contains((String) tab[2]));
        }
        main.findViewById(R.id.home_tab_btn_1).performClick();
        TestApp.idle(100);
        assertVisible(main, TabAFragment.class);
    }

    /** Of the six tab fragments, exactly one is visible, and it is of the given class. */
    private static Fragment assertVisible(ManageActivity2 main, Class<?> cls) {
        // Only fragments of these six classes are counted, so any other fragment in the manager
        // does not break the check.
        List<Class<?>> tabs = Arrays.<Class<?>>asList(TabAFragment.class, TabBFragment.class, TabCFragment.class,
                TabDFragment.class, TabEFragment.class, TabFFragment.class);
        List<Fragment> visible = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tabs.contains(fragment.getClass()) && fragment.isVisible()) visible.add(fragment);
        }
        // The list of visible fragments is the failure message, which shows what was on screen
        // when the count is not one.
        assertEquals(visible.toString(), 1, visible.size());
        assertEquals(cls, visible.get(0).getClass());
        return visible.get(0);
    }
}

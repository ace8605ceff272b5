/*
 * Robolectric tests of tab E: the activity list in ManageActivity2, an activity's detail with its
 * cities and collect, a city's SiteListActivity, the pages its rows open, and SignActivity.
 * siteList starts SiteListActivity directly and returns only after its list has filled, so the
 * sign-in tests skip the screens before it. listOf, url and shown are read-only lookups the tests
 * share: the list inside the pull-to-refresh view, the URL last loaded by a page's WebView, and
 * whether a view is VISIBLE.
 */
package com.sytevio.sony_dpj_android.home.tab_e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Tab E: the activity list, an activity's detail, its sites in a city, a site's page
 * or questionnaire and signing in at a site.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

    /** SiteListActivity as ActivityDetailActivity starts it: String extras only. */
    private static SiteListActivity siteList(String activityId, String cityId, String cityName, String status) {
        // In these tests status "1" is the one for which the sign icon shows, and "2" the one for
        // which it never does.
        Intent intent = new Intent(MyApplication.getContext(), SiteListActivity.class)
                .putExtra(StringConfig.activityId, activityId).putExtra(StringConfig.cityId, cityId)
                .putExtra(StringConfig.cityName, cityName).putExtra(StringConfig.activityStatus, status);
        final SiteListActivity activity = TestApp.start(SiteListActivity.class, intent);
        TestApp.idle(600);
        // The caller gets the activity only once the list counts more than one row.
        TestServer.waitUntil(() -> listOf(activity).getCount() > 1);
        return activity;
    }

    private static ListView listOf(SiteListActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.sitelistActivityListView)).getRefreshableView();
    }

    private static String url(Activity detail) {
        WebView web = detail.findViewById(R.id.siteDetailWebview);
        // The smtt WebView's getView result is cast to android.webkit.WebView so that
        // Robolectric's shadow can report the last URL loaded.
        return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void activityListOpensDetailCitySitesAndPages() {
        TestApp.reset();
        // login returns the ticket, which the questionnaire URL at the end of this test must
        // carry.
        String ticket = TestApp.login();
        ManageActivity2 main = TestApp.start(ManageActivity2.class);
        main.findViewById(R.id.home_tab_btn_5).performClick();
        TestApp.idle(400);
        final ListView activities = ((PullToRefreshStickyListView) main.findViewById(R.id.tabEListView)).getRefreshableView();
        // Three activities come back, and the row for 夏季用户见面会 must show 进行中.
        TestServer.waitUntil(() -> activities.getCount() == 3);
        assertTrue(TestApp.texts(TestApp.row(activities, "夏季用户见面会")).contains("进行中"));

        TestApp.clickRow(activities, "夏季用户见面会");
        // next(main, 500) returns the activity that the tap started, here the activity's detail.
        final Activity detail = TestApp.next(main, 500);
        final ViewGroup cities = detail.findViewById(R.id.activityDetailLlCityList);
        // texts joins the city views with " | ", giving 北京 | 上海 | 广州 for this activity.
        TestServer.waitUntil(() -> TestApp.texts(cities).equals("北京 | 上海 | 广州"));
        detail.findViewById(R.id.activityDetailIvCollect).performClick();
        // The detail's collect icon adds 4:4002, the same id that the questionnaire URL later
        // carries as activityid.
        TestServer.waitUntil(() -> ((List<?>) TestServer.user(TestApp.PHONE).get("favourites")).contains("4:4002"));

        cities.getChildAt(0).performClick();
        final SiteListActivity sites = TestApp.next(detail, 500);
        TestApp.idle(600);
        TestServer.waitUntil(() -> listOf(sites).getCount() == 3);
        assertEquals("北京站", TestApp.texts(sites.findViewById(R.id.sitelistActivityTvTitle)));
        // Logged in, on a city of this activity, the title reads 北京站 and the sign icon shows.
        assertTrue(shown(sites, R.id.activityIvSign));

        TestApp.clickRow(listOf(sites), "北京站日程");
        final Activity page = TestApp.next(sites, 500);
        // The schedule row opens a page whose WebView loads the cached activity_site_6003.html.
        TestServer.waitUntil(() -> (StringConfig.filesCachePath + "activity_site_6003.html").equals(url(page)));

        TestApp.clickRow(listOf(sites), "北京站问卷");
        final Activity questionnaire = TestApp.next(sites, 3000);
        // The questionnaire is loaded from NetConfig.head, not from the cache, with the ticket,
        // citypartid 43 and activityid 4002 in the query.
        assertEquals(NetConfig.head + "html/questionnaire.html?ticket=" + ticket
                + "&citypartid=43&activityid=4002", url(questionnaire));
    }

    @Test
    public void signInAtSiteMarksItSignedAndJoined() {
        TestApp.reset();
        TestApp.login();
        // Status "1" and city 281, where this user has not signed in, give the sign icon.
        SiteListActivity sites = siteList("4002", "281", "广州", "1");
        assertTrue(shown(sites, R.id.activityIvSign));
        sites.findViewById(R.id.activityIvSign).performClick();
        SignActivity sign = TestApp.next(sites, 3000);
        assertEquals("广州站", TestApp.texts(sign.findViewById(R.id.signActivityTvCity)));

        EditText code = sign.findViewById(R.id.signActivityEtCode);
        code.setText("SUMMER-BJ");
        sign.findViewById(R.id.signActivityTvSubmit).performClick();
        // The code SUMMER-BJ is refused for city 281 with 签到码错误, and only SUMMER-GZ is accepted.
        TestServer.waitUntil(() -> TestApp.dialogTexts().contains("签到码错误"));
        code.setText("SUMMER-GZ");
        sign.findViewById(R.id.signActivityTvSubmit).performClick();
        TestServer.waitUntil(() -> TestApp.dialogTexts().contains("提交成功！"));
        // Confirming the success dialog finishes SignActivity and switches the site list from the
        // sign icon to the signed icon; the server records 4002:281 under signins.
        ShadowDialog.getLatestDialog().findViewById(R.id.warnDialogIvLoadingTvSure).performClick();
        assertTrue(sign.isFinishing());
        assertTrue(shown(sites, R.id.activityIvAlreadySigned));
        assertTrue(!shown(sites, R.id.activityIvSign));
        assertTrue(((List<?>) TestServer.user(TestApp.PHONE).get("signins")).contains("4002:281"));
    }

    /** Sign-in needs a login (judgeticket) and is offered only for a running activity not yet signed. */
    @Test
    public void signInNeedsLoginAndIsOfferedOnlyWhenRunningAndUnsigned() {
        TestApp.reset();
        SiteListActivity sites = siteList("4002", "194", "北京", "1");
        sites.findViewById(R.id.activityIvSign).performClick();
        // Logged out, the tap stops at the notLogin dialog and starts no SignActivity.
        TestServer.waitUntil(() -> TestApp.dialogTexts().contains(StringConfig.notLogin));
        assertNull(shadowOf(sites).getNextStartedActivity());

        TestApp.login();
        // Activity 4001 in city 194 shows only the signed icon, while in city 100 neither icon
        // shows, since status "2" never offers signing.
        sites = siteList("4001", "194", "北京", "2");
        assertTrue(shown(sites, R.id.activityIvAlreadySigned) && !shown(sites, R.id.activityIvSign));
        sites = siteList("4001", "100", "上海", "2");
        assertTrue(!shown(sites, R.id.activityIvAlreadySigned) && !shown(sites, R.id.activityIvSign));
    }
}

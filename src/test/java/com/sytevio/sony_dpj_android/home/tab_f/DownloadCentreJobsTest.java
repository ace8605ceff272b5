/*
 * Robolectric tests of tab F: the pager and its radio buttons, the video list with its share and
 * detail, the app grid online, offline and on a reply without a list, and the manual search with
 * its history. Most tests enter through openTabF, which resets, logs in, starts ManageActivity2
 * and opens the sixth tab. The started activity goes into main, which checked and openApps then
 * read. The offline app test repeats those steps itself because it seeds the database between
 * reset and login.
 */
package com.sytevio.sony_dpj_android.home.tab_f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXStandIn;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.QQStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Tab F: the pager of the download centre, manual search and its history, videos and apps.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCentreJobsTest {

    /**
     * Set by openTabF or by the offline test before checked and openApps run.
     */
    private ManageActivity2 main;

    private void openTabF() {
        TestApp.reset();
        TestApp.login();
        main = TestApp.start(ManageActivity2.class);
        main.findViewById(R.id.home_tab_btn_6).performClick();
        // idle(400) gives the tab's pager time to build its pages before the tests look them up.
        TestApp.idle(400);
    }

    private boolean checked(int id) {
        return ((RadioButton) main.findViewById(id)).isChecked();
    }

    @Test
    public void pagerShowsVideosWhichOpenAndShare() {
        openTabF();
        ViewPager pager = main.findViewById(R.id.tabFViewPager);
        // Page 0 is the manual list with tabFBtnBook checked, and viewApp moves the pager to page
        // 1.
        assertTrue(pager.getCurrentItem() == 0 && checked(R.id.tabFBtnBook));
        main.findViewById(R.id.viewApp).performClick();
        assertTrue(pager.getCurrentItem() == 1 && checked(R.id.tabFBtnApp));
        // Moving the pager itself, without any click, still checks tabFBtnVideo, so the radio
        // buttons follow the pager.
        pager.setCurrentItem(2, false);
        TestApp.idle(300);
        assertTrue(checked(R.id.tabFBtnVideo));
        View line = ((ViewGroup) main.findViewById(R.id.tabFViewPagerTab)).getChildAt(0);
        assertTrue(line.getWidth() > 0);
        // The indicator line moves by whole line widths: on page 2 its translationX is twice its
        // width, within 1 pixel.
        assertEquals(2f * line.getWidth(), line.getTranslationX(), 1f);

        final ListView videos = ((PullToRefreshListView) main.findViewById(R.id.videoListView)).getRefreshableView();
        TestServer.waitUntil(() -> videos.getCount() == 7);
        QQStandIn.setInstalled(true);
        TestApp.row(videos, "吊装安装教程").findViewById(R.id.video_point).performClick();
        // The ⋮ dialog's share option opens the share dialog, and QZone sends a share titled with
        // the video name and with cflag 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.downVideoRbShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareDialogRbQZone).performClick();
        TestApp.idle(100);
        assertEquals("吊装安装教程", QQStandIn.lastShare().getString("title"));
        assertEquals(1, QQStandIn.lastShare().getInt("cflag"));

        TestApp.clickRow(videos, "画面校正教程");
        // Tapping a row opens the video detail, whose WebView loads the cached video_8003.html.
        final Activity detail = TestApp.next(main, 500);
        WebView web = detail.findViewById(R.id.video_detail_webview);
        TestServer.waitUntil(() -> (StringConfig.filesCachePath + "video_8003.html")
                .equals(shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl()));
        WXStandIn.setInstalled(true);
        detail.findViewById(R.id.video_detail_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareDialogRbWxCircle).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXStandIn.lastRequest();
        assertEquals("画面校正教程", req.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }

    private GridView openApps() {
        main.findViewById(R.id.viewApp).performClick();
        final GridView apps = ((PullToRefreshGridView) main.findViewById(R.id.downLoadAppGridView)).getRefreshableView();
        // getChildCount counts laid-out cards, not adapter items, so both cards exist as views
        // before the tests click into them.
        TestServer.waitUntil(() -> apps.getChildCount() == 2);
        TestApp.idle(600);
        return apps;
    }

    /** The ⋮ area and the card itself both act on their own app. */
    @Test
    public void appsOpenTheirDownloadAndShare() {
        openTabF();
        GridView apps = openApps();
        // texts on one card gives its name, its description and its size joined by " | ".
        assertEquals("商显助手 | 商显内容发布。 | 8.3MB", TestApp.texts(apps.getChildAt(0)));
        apps.getChildAt(1).findViewById(R.id.itemAppLlSpot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downAppRbDown).performClick();
        TestServer.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The download option on card 1 starts a view intent for app 9001's detail page, not for
        // the first card's app.
        assertEquals(NetConfig.head + "detail/app/9001.html", shadowOf(main).getNextStartedActivity().getDataString());

        WXStandIn.setInstalled(true);
        // A tap on card 0 itself opens the dialog for 商显助手, and the WX share takes that name as
        // its title.
        apps.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downAppRbShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareDialogRbWxFriends).performClick();
        assertEquals("商显助手", ((SendMessageToWX.Req) WXStandIn.lastRequest()).message.title);
    }

    /** Offline, the grid shows the list loaded last, not an older cached one. */
    @Test
    public void appsOfflineShowTheLastListLoaded() {
        TestApp.reset();
        MyDataBase db = ((MyApplication) MyApplication.getContext()).db;
        db.createTable("Table_App", "page", "json");
        // Seeds page 0 of Table_App with an older list holding one app, 旧应用, before any request
        // runs.
        db.saveJson("Table_App", "page", "json", "0", "{\"code\":200,\"app_list\":[{\"app_id\":\"1\",\"app_name\":\"旧应用\"}]}");
        TestApp.login();
        main = TestApp.start(ManageActivity2.class);
        main.findViewById(R.id.home_tab_btn_6).performClick();
        TestApp.idle(400);
        GridView apps = openApps();
        // Pointing NetConfig.head at port 1 on the local host keeps the pull-down from reaching
        // the server.
        NetConfig.head = "http://127.0.0.1:1/";
        TestApp.pull(main.findViewById(R.id.downLoadAppGridView), false);
        TestApp.idle(1500);
        // The grid keeps the 2 apps from the online load instead of the single seeded row.
        assertEquals(2, apps.getCount());
        assertTrue(TestApp.texts(apps).contains("商显助手"));
    }

    /** A reply of code 200 without app_list empties the grid. */
    @Test
    public void appsReplyWithoutListEmptiesTheGrid() {
        openTabF();
        GridView apps = openApps();
        // The getapplist reply is replaced by code 200 with no app_list, so the pull-down gets no
        // list at all.
        TestServer.answer("getapplist", "{\"code\":200}");
        TestApp.pull(main.findViewById(R.id.downLoadAppGridView), false);
        TestApp.idle(1000);
        assertEquals(0, apps.getCount());
    }

    @Test
    public void manualSearchUsesAndClearsHistory() {
        openTabF();
        main.findViewById(R.id.tabFIvSearch).performClick();
        SearchBookActivity search = TestApp.next(main, 500);
        ListView history = search.findViewById(R.id.searchBookHistoryStickyList);
        // The history opens with the user's two earlier keys.
        TestServer.waitUntil(() -> history.getCount() == 2);
        TestApp.clickRow(history, "商显");
        ListView found = search.findViewById(R.id.search_book_list);
        // Tapping the 商显 entry searches with it and gives 11 results.
        TestServer.waitUntil(() -> found.getCount() == 11);
        EditText key = search.findViewById(R.id.search_book_editview);
        key.setText(" ");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle(300);
        // A key of one space starts no search, so no LoadingDialog is shown.
        assertNull(TestApp.shownDialog(LoadingDialog.class));
        key.setText("说明书");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.waitUntil(() -> found.getCount() == 7);
        TestApp.row(found, "PJ-H1 使用说明书");
        TestServer.answer("getproductbooksearchlist", "{\"code\":500,\"message\":\"服务器错误\"}");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle(300);
        // A code 500 reply for the same key leaves 0 rows, not the 7 from the last search.
        assertEquals(0, found.getCount());
        search.finish();

        main.findViewById(R.id.tabFIvSearch).performClick();
        SearchBookActivity again = TestApp.next(main, 500);
        ListView shown = again.findViewById(R.id.searchBookHistoryStickyList);
        // The history goes from 2 to 3 entries: the blank key was not stored, reusing 商显 added no
        // duplicate, and 说明书 went to the front.
        TestServer.waitUntil(() -> shown.getCount() == 3);
        assertEquals("搜索历史 | 说明书 | 商显 | 投影机", TestApp.texts(shown));
        again.findViewById(R.id.searchBookHistoryTvClear).performClick();
        assertEquals(0, shown.getCount());
        // Clearing empties the list at once, and the server's history for the user once the
        // request is done.
        TestServer.waitUntil(() -> ((List<?>) TestServer.user(TestApp.PHONE).get("history")).isEmpty());
    }
}

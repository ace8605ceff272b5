/*
 * Robolectric tests of tab C, the case screens, each starting with TestApp.reset and then driving
 * ManageActivity2, CaseDetailActivity or CaseHtmlActivity by clicks. Each test checks what the
 * activity started, what its views show and what TestServer holds for TestApp.PHONE. Replies that
 * arrive asynchronously are awaited with TestServer.waitUntil and a condition on the views. page
 * and waitForCards wrap the two lookups the list tests repeat. page reads the main field, so it
 * can only be called after a test has started ManageActivity2.
 */
package com.sytevio.sony_dpj_android.home.tab_c;

import static com.sytevio.sony_dpj_android.TestApp.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.menu.collection.PullToRefreshStaggeredGridView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXStandIn;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.QQStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Case list, case detail, share a case, collect a case. */
@RunWith(RobolectricTestRunner.class)
public class CaseJobsTest {

    /**
     * Set only by the two list tests; the tests that start a detail activity directly never read
     * it.
     */
    private ManageActivity2 main;

    /** Page i of tab C (a CaseFragment's pull-to-refresh grid). */
    private PullToRefreshStaggeredGridView page(int i) {
        // The fragment returned by getItem(i) must already have a view, which is why the callers
        // idle or click the tab before calling page.
        ViewPager pager = main.findViewById(R.id.fragment_case_pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView()
                .findViewById(R.id.fragmentCasePullToRefresh);
    }

    private void waitForCards(final PullToRefreshStaggeredGridView ptr, final int cards) {
        // Waits on the adapter's count, not on the grid's children, so every card loaded counts,
        // including cards scrolled off screen.
        TestServer.waitUntil(() -> ptr.getRefreshableView().getAdapter().getCount() == cards);
    }

    @Test
    public void caseListPagesByTypeAndOpensTheRightDetail() {
        // Every test calls reset before anything else, so each one starts from the state reset
        // sets up and not from the previous test's.
        TestApp.reset();
        main = TestApp.start(ManageActivity2.class);
        // The third tab button opens tab C; idle(200) lets the first pager fragment build its view
        // before page(0) reads it.
        main.findViewById(R.id.home_tab_btn_3).performClick();
        TestApp.idle(200);
        PullToRefreshStaggeredGridView all = page(0);
        // The first load gives 10 cards, and the pull with true appends the next page, 10 to 12;
        // the offline test shows that false reloads back to 10.
        waitForCards(all, 10);
        TestApp.pull(all, true);
        waitForCards(all, 12);

        // The tab strip's first child holds the tab views, so child 1 is the second tab, which
        // selects pager page 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fragment_case_tabs)).getChildAt(0);
        assertEquals("BRAVIA商显", ((TextView) tabs.getChildAt(1)).getText());
        tabs.getChildAt(1).performClick();
        PullToRefreshStaggeredGridView bravia = page(1);
        // BRAVIA has only two cases, so after idle(100) lets the grid lay them out, children 0 and
        // 1 are exactly those cards.
        waitForCards(bravia, 2);
        TestApp.idle(100);
        StaggeredGridView grid = bravia.getRefreshableView();
        grid.getChildAt(0).findViewById(R.id.itemCaseMain).performClick();
        Intent html = shadowOf(main).getNextStartedActivity();
        assertEquals(CaseHtmlActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("2011", html.getStringExtra("caseID"));
        assertTrue(html.getStringExtra(StringConfig.caseUrl).endsWith("/detail/case/2011.html"));
        // The two cards lead to different screens: 2011 opened CaseHtmlActivity with a caseUrl
        // ending in its detail page, while 2005 opens CaseDetailActivity; each
        // getNextStartedActivity call takes the next intent in turn.
        grid.getChildAt(1).findViewById(R.id.itemCaseMain).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2005", detail.getStringExtra("caseID"));
    }

    @Test
    public void offlineCaseListPagesFromTheCache() {
        TestApp.reset();
        main = TestApp.start(ManageActivity2.class);
        main.findViewById(R.id.home_tab_btn_3).performClick();
        TestApp.idle(200);
        PullToRefreshStaggeredGridView all = page(0);
        waitForCards(all, 10);
        TestApp.pull(all, true);
        waitForCards(all, 12);
        // Inside TestServer.offline the pages must come from what the online run just stored: a
        // pull-down gives back the first 10 cards and a pull-up the full 12.
        TestServer.offline(() -> {
            TestApp.pull(all, false);
            waitForCards(all, 10);
            TestApp.pull(all, true);
            waitForCards(all, 12);
        });
    }

    @Test
    public void caseDetailShowsRelatedLinksAndCollectsOnceLoggedIn() {
        TestApp.reset();
        // awaitCacheFolder comes before start because the detail page is served from a file under
        // StringConfig.filesCachePath, as the wait below checks.
        TestApp.awaitCacheFolder();
        Intent intent = new Intent(MyApplication.getContext(), CaseDetailActivity.class).putExtra("caseID", "2005");
        CaseDetailActivity detail = TestApp.start(CaseDetailActivity.class, intent);
        WebView web = detail.findViewById(R.id.case_detail_webview);
        // The intent carries only caseID, yet the WebView must end up on the cached
        // case_2005.html.
        TestServer.waitUntil(() -> (StringConfig.filesCachePath + "case_2005.html").equals(web.getUrl()));
        assertEquals("相关连接", ((TextView) detail.findViewById(R.id.view_menu_bottom_txt_title)).getText().toString());
        // Case 2005 has one related link, shown in the bottom grid titled 相关连接.
        assertEquals(1, ((GridView) detail.findViewById(R.id.view_menu_bottom_grid_view)).getCount());
        ImageView star = detail.findViewById(R.id.case_detail_collection);
        star.performClick(); // logged out: the server answers 408
        // The notLogin text in the warn dialog is how the refused collect shows up on screen.
        TestServer.waitUntil(() -> StringConfig.notLogin.equals(dialogText(R.id.warnDialogTvMessage)));

        TestApp.login();
        // After login the same tap adds 2:2005 to the user's favourites on the server, shows the
        // collected message and switches the star to images_collection2_on.
        star.performClick();
        TestServer.waitUntil(() -> ((List<?>) TestServer.user(TestApp.PHONE).get("favourites")).contains("2:2005"));
        TestServer.waitUntil(() -> StringConfig.collected.equals(dialogText(R.id.warnDialogTvMessage)));
        assertEquals(R.drawable.images_collection2_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Tapping a collected star first asks for confirmation, and only alertDialogTvSure removes
        // 2:2005 and leads to cancelSucceed.
        star.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogTvSure).performClick();
        TestServer.waitUntil(() -> !((List<?>) TestServer.user(TestApp.PHONE).get("favourites")).contains("2:2005"));
        TestServer.waitUntil(() -> StringConfig.cancelSucceed.equals(dialogText(R.id.warnDialogTvMessage)));
    }

    @Test
    public void caseWebPageSharesToWeChatAndQQ() {
        TestApp.reset();
        // The page URL is built from the base that TestServer.start returns, and the WebView must
        // load exactly this caseUrl extra.
        String url = TestServer.start() + "detail/case/2011.html";
        Intent intent = new Intent(MyApplication.getContext(), CaseHtmlActivity.class).putExtra("caseID", "2011")
                .putExtra(StringConfig.caseUrl, url);
        CaseHtmlActivity detail = TestApp.start(CaseHtmlActivity.class, intent);
        assertEquals(url, ((WebView) detail.findViewById(R.id.case_detail_webview)).getUrl());
        GridView related = detail.findViewById(R.id.view_menu_bottom_grid_view);
        TestServer.waitUntil(() -> related.getCount() == 1);

        detail.findViewById(R.id.case_detail_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareDialogRbWxFriends).performClick();
        // Before WXStandIn.setInstalled(true), the friends option only shows the noWeixin warning.
        assertEquals(StringConfig.noWeixin, dialogText(R.id.warnDialogTvMessage));
        WXStandIn.setInstalled(true);
        detail.findViewById(R.id.case_detail_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareDialogRbWxCircle).performClick();
        // The timeline option builds a SendMessageToWX.Req with WXSceneTimeline, the case title
        // 商场数字标牌 and the page URL in a WXWebpageObject.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXStandIn.lastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("商场数字标牌", req.message.title);
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        TestApp.next(detail, 500);
        assertEquals("分享成功", dialogText(R.id.warnDialogTvMessage));

        QQStandIn.setInstalled(true);
        detail.findViewById(R.id.case_detail_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareDialogRbQQ).performClick();
        // The QQ share is awaited rather than read at once, unlike the WX request above, which is
        // checked right after the click.
        TestServer.waitUntil(() -> QQStandIn.lastShare() != null);
        assertEquals(url, QQStandIn.lastShare().getString("targetUrl"));
    }

    @Test
    public void caseDetailsTakeANullRelatedList() {
        String base = TestApp.reset();
        // The getcasedetail reply is replaced by one with relate_list null and is_favorites 1;
        // both detail activities must still start and show the collected star.
        TestServer.answer("getcasedetail", "{\"code\":200,\"message\":\"\",\"is_favorites\":1,\"case_html\":\"\",\"share_url\":\"\","
                + "\"share_image_url\":\"\",\"share_text\":\"\",\"share_title\":\"\",\"relate_list\":null}");
        Intent intent = new Intent(MyApplication.getContext(), CaseDetailActivity.class).putExtra("caseID", "2005")
                .putExtra(StringConfig.caseUrl, base + "detail/case/2005.html");
        ImageView star = TestApp.start(CaseDetailActivity.class, intent).findViewById(R.id.case_detail_collection);
        // setClass retargets the same intent, so CaseHtmlActivity gets the same caseID and caseUrl
        // extras.
        ImageView htmlStar = TestApp.start(CaseHtmlActivity.class, intent.setClass(MyApplication.getContext(), CaseHtmlActivity.class))
                .findViewById(R.id.case_detail_collection);
        TestServer.waitUntil(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.images_collection2_on
                && shadowOf(htmlStar.getDrawable()).getCreatedFromResId() == R.drawable.images_collection2_on);
    }

    @Test
    public void closingACaseDetailBeforeItsReplyIsSafe() {
        TestApp.reset();
        Intent intent = new Intent(MyApplication.getContext(), CaseDetailActivity.class).putExtra("caseID", "2005");
        // The activity is built without TestApp.start and destroyed straight after create; there
        // is no assertion, so the test passes as long as nothing throws while the pending reply is
        // handled.
        Robolectric.buildActivity(CaseDetailActivity.class, intent).create().destroy();
        TestApp.idle(1000); // the reply arrives after the screen is gone
    }
}

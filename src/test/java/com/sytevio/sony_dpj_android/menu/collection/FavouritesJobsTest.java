/*
 * Drives the favourites screens end to end under Robolectric against TestServer. Each test calls
 * TestApp.reset, usually logs in for a ticket, and can seed favourites by posting to the server's
 * collect path with OkHttp. It then starts a screen, waits for its list to fill, and checks row
 * contents, paging, deletion and the screen each tap starts. The list helper unwraps the
 * pull-to-refresh container and the row helper maps an adapter position to a laid-out child, so
 * rows can only be read while they are on screen. Lists fill only after the server replies, which
 * is why every check waits through TestServer.waitUntil.
 */
package com.sytevio.sony_dpj_android.menu.collection;

import static com.sytevio.sony_dpj_android.TestApp.text;
import static com.sytevio.sony_dpj_android.TestApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.PhoneDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.home.tab_b.NewsDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_c.CaseHtmlActivity;
import com.sytevio.sony_dpj_android.home.tab_c.CaseInfo;
import com.sytevio.sony_dpj_android.home.tab_d.ProductDetailActivity;
import com.sytevio.sony_dpj_android.home.tab_e.ActivityDetailActivity;
import com.sytevio.sony_dpj_android.menu.service_network.ServiceDetailActivity;
import com.sytevio.sony_dpj_android.old.NewsListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The favourites totals, the six favourites lists and deleting a favourite. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobsTest {

    /** Calls the server as another client would (e.g. a detail screen's star). */
    private static void post(String path, String ticket, String category, int... ids) throws Exception {
        // Sends one POST per id, so seeding eleven ids makes eleven separate calls and an empty
        // ids array sends nothing; every form repeats the same ticket and category with a single
        // id.
        for (int id : ids) {
            FormBody form = new FormBody.Builder().add("ticket", ticket).add("category", category)
                    .add("id", String.valueOf(id)).build();
            // Builds the URL from NetConfig.head plus path and closes each response without
            // reading it, which releases the connection; only a transport failure surfaces, as an
            // exception from execute.
            new OkHttpClient().newCall(new Request.Builder().url(NetConfig.head + path).post(form).build()).execute().close();
        }
    }

    /**
     * The cast assumes ptrId names a PullToRefreshAdapterViewBase; any other view type throws
     * ClassCastException.
     */
    private static AdapterView<?> list(Activity a, int ptrId) {
        return ((PullToRefreshAdapterViewBase<?>) a.findViewById(ptrId)).getRefreshableView();
    }

    /** The row view of an adapter position (the list may have scrolled). */
    private static View row(AdapterView<?> lv, int position) {
        // getChildAt indexes only the children on screen, so the first visible position is
        // subtracted: position 10 with first visible 8 gives child 2, and a position scrolled off
        // screen yields null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    @Test
    public void totalsPerCategoryReloadOnResume() throws Exception {
        // Resets first, since every count asserted below depends on the seeded favourites alone.
        TestApp.reset();
        String ticket = TestApp.login();
        ActivityController<CollectionActivity> c = Robolectric.buildActivity(CollectionActivity.class).setup();
        CollectionActivity a = c.get();
        // setup runs create, start and resume, but the counts arrive later, so this waits until
        // the first count view holds text before reading any of them.
        TestServer.waitUntil(() -> !text(a, R.id.collectionTvNewsCount).isEmpty());
        int[] ids = {R.id.collectionTvNewsCount, R.id.collectionTvCaseCount, R.id.collectionTvProductCount,
                R.id.collectionTvActivityCount, R.id.collectionTvDownloadCount, R.id.collectionTvCustomService};
        StringBuilder counts = new StringBuilder();
        for (int id : ids) counts.append(text(a, id));
        // Each count is a single digit here, so the six texts join in the order of ids: news 1,
        // case 1, product 0, activity 0, download 1, and 1 for collectionTvCustomService.
        assertEquals("110011", counts.toString());

        // Adds two product favourites behind the screen's back; the screen shows nothing new until
        // the pause and resume below.
        post("collect", ticket, "3", 3001, 3002);
        c.pause().resume();
        // The product count can only move from 0 to 2 if resume fetched the totals again.
        TestServer.waitUntil(() -> "2".equals(text(a, R.id.collectionTvProductCount)));
        a.findViewById(R.id.collectionTvProductCount).performClick();
        started(a, ProductCollectionActivity.class);
    }

    @Test
    public void newsFavouritesPageByCursorAndOpen() throws Exception {
        TestApp.reset();
        String ticket = TestApp.login();
        // Eleven news favourites is one more than a first page of ten, so the first load stops
        // short and a pull from the bottom fetches the rest.
        post("collect", ticket, "1", 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011);
        NewsCollectionActivity a = TestApp.start(NewsCollectionActivity.class);
        AdapterView<?> lv = list(a, R.id.collectionNewsPullToRefresh);
        TestServer.waitUntil(() -> lv.getCount() == 11); // the pull header row + 10
        TestApp.idle(100);
        // Position 1 is the first data row, because position 0 is the pull header.
        assertEquals("夏季用户活动开启", text(row(lv, 1), R.id.itemNewsTvTitle)); // 1011, the newest
        // Scrolls to the last loaded row so the bottom of the list is in view for the pull.
        lv.setSelection(10);
        TestApp.idle(100);
        TestApp.pull(a.findViewById(R.id.collectionNewsPullToRefresh), true);
        // Thirteen is the header plus all twelve news favourites: the eleven posted here and one
        // already seeded, which sorts last as 1012.
        TestServer.waitUntil(() -> lv.getCount() == 13);
        List<String> shown = new ArrayList<>();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < lv.getCount(); i++) shown.add(((NewsListBean) lv.getItemAtPosition(i)).getNews_id());
        // newest favourite first, news only (the seeded case, manual and outlet are left out)
        assertEquals("[1011, 1010, 1009, 1008, 1007, 1006, 1005, 1004, 1003, 1002, 1001, 1012]", shown.toString());

        // Position 2 is the second data row, 1010, since position 0 is the header.
        lv.performItemClick(null, 2, 0);
        assertEquals("1010", started(a, NewsDetailActivity.class).getStringExtra("newsID"));
    }

    @Test
    public void caseFavouritesOpenAndPageByFooter() throws Exception {
        TestApp.reset();
        String ticket = TestApp.login();
        // This grid has no header row, so its first page of ten shows as a count of 10.
        post("collect", ticket, "2", 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011);
        CaseCollectionActivity a = TestApp.start(CaseCollectionActivity.class);
        AdapterView<?> grid = list(a, R.id.collectionCasePullToRefresh);
        TestServer.waitUntil(() -> grid.getCount() == 10);
        TestApp.idle(100);
        // Opens the case by clicking the row's itemCaseMain view rather than through
        // performItemClick on the grid.
        row(grid, 0).findViewById(R.id.itemCaseMain).performClick();
        Intent open = started(a, CaseHtmlActivity.class); // the newest, 2011, has its own page
        assertEquals("2011", open.getStringExtra("caseID"));

        TestApp.pull(a.findViewById(R.id.collectionCasePullToRefresh), true);
        // Twelve is the eleven posted plus one seeded case, and the last position, 11, holds 2012.
        TestServer.waitUntil(() -> grid.getCount() == 12);
        assertEquals("2012", ((CaseInfo) grid.getItemAtPosition(11)).getCaseId());
    }

    @Test
    public void productFavouritesShowAndOpen() throws Exception {
        TestApp.reset();
        post("collect", TestApp.login(), "3", 3001, 3002);
        ProductCollectionActivity a = TestApp.start(ProductCollectionActivity.class);
        AdapterView<?> grid = list(a, R.id.collectionProductPullToRefresh);
        // Only the two posted products are listed, so no paging is involved.
        TestServer.waitUntil(() -> grid.getCount() == 2);
        TestApp.idle(100);
        assertEquals("PJ-F2 工程投影机", text(row(grid, 0), R.id.itemProductName));
        // Position 1 opens 3001, the first of the two posted, so this grid also lists the newest
        // first.
        grid.performItemClick(row(grid, 1), 1, 1);
        assertEquals("3001", started(a, ProductDetailActivity.class).getStringExtra("productId"));
    }

    @Test
    public void activityFavouritesPullOnEmptyListThenOpen() throws Exception {
        TestApp.reset();
        String ticket = TestApp.login();
        ActivityCollectionActivity a = TestApp.start(ActivityCollectionActivity.class);
        AdapterView<?> lv = list(a, R.id.collectActActivityListView);
        // Nothing is collected in this category at start, so after idling the empty view must
        // show.
        TestApp.idle(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyView).getVisibility());
        // Posting after the screen has loaded changes nothing on screen until a pull.
        post("collect", ticket, "4", 4001, 4003);
        TestApp.pull(a.findViewById(R.id.collectActActivityListView), true); // a footer pull on the empty list
        // This list has no header row, so a count of 2 is the two favourites.
        TestServer.waitUntil(() -> lv.getCount() == 2);
        TestApp.idle(100);
        // Position 0 opens 4003, the later of the two posted, matching newest-first order.
        lv.performItemClick(row(lv, 0), 0, 0);
        assertEquals("4003", started(a, ActivityDetailActivity.class).getStringExtra("activity_id"));
    }

    @Test
    public void manualFavouritesOpenOnlineOrDownloaded() throws Exception {
        TestApp.reset();
        TestApp.login();
        DownLoadCollectionActivity a = TestApp.start(DownLoadCollectionActivity.class);
        AdapterView<?> lv = list(a, R.id.collectionDownPullToRefresh);
        // Nothing is posted here, so the count is the header plus the one seeded manual, matching
        // the download total of 1 in the totals test.
        TestServer.waitUntil(() -> lv.getCount() == 2);
        TestApp.idle(100);
        assertEquals("商显 产品彩页", text(row(lv, 1), R.id.itemBookInfoSearTextView));
        lv.performItemClick(row(lv, 1), 1, 0);
        Intent open = shadowOf(a).getNextStartedActivity(); // not downloaded: the manual's address
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The address is NetConfig.head plus the manual's book path.
        assertEquals(NetConfig.head + "book/7011.pdf", open.getDataString());

        File pdf = new File(StringConfig.downLoadBook + "/" + TestApp.PHONE + "/商显 产品彩页.pdf"); // as downloaded
        // mkdirs comes first because createNewFile throws when the parent folder is absent; an
        // empty file under the user's phone folder is enough for the screen to open the manual
        // locally.
        pdf.getParentFile().mkdirs();
        pdf.createNewFile();
        lv.performItemClick(row(lv, 1), 1, 0);
        open = shadowOf(a).getNextStartedActivity();
        // Once the file exists, the intent points at a content URI from the app's file provider
        // instead of the web address.
        assertEquals("content", open.getData().getScheme());
        assertEquals("com.sytevio.sony_dpj_android.fileprovider", open.getData().getAuthority());
    }

    @Test
    public void outletFavouritesOpenAndPhone() {
        TestApp.reset();
        TestApp.login();
        ServiceCollectionActivity a = TestApp.start(ServiceCollectionActivity.class);
        AdapterView<?> lv = list(a, R.id.collectionServicePullToRefresh);
        // The header plus the one seeded outlet.
        TestServer.waitUntil(() -> lv.getCount() == 2);
        TestApp.idle(100);
        View row = row(lv, 1);
        assertEquals("北京朝阳服务中心", ((TextView) row.findViewById(R.id.service_network_title)).getText().toString());
        // The row's left part opens the detail screen, while img_phone on the same row opens the
        // phone dialog instead.
        row.findViewById(R.id.service_network_left).performClick();
        assertEquals("5001", started(a, ServiceDetailActivity.class).getStringExtra("service_id"));
        row.findViewById(R.id.img_phone).performClick();
        assertEquals("010-65000001", ((TextView) TestApp.shownDialog(PhoneDialog.class).findViewById(R.id.phoneDialogTvPhone)).getText().toString());
    }

    @Test
    public void deleteFavouriteByLongPress() {
        TestApp.reset();
        TestApp.login();
        ServiceCollectionActivity a = TestApp.start(ServiceCollectionActivity.class);
        AdapterView<?> lv = list(a, R.id.collectionServicePullToRefresh);
        TestServer.waitUntil(() -> lv.getCount() == 2);
        TestApp.idle(100);
        // The long press only asks through DeleteDialog2; nothing is deleted until its sure button
        // is tapped.
        row(lv, 1).findViewById(R.id.service_network_left).performLongClick();
        TestApp.shownDialog(DeleteDialog2.class).findViewById(R.id.deleteDialogTvSure).performClick();
        // The count falls to 1, leaving just the header.
        TestServer.waitUntil(() -> lv.getCount() == 1);
        // Checks the server as well: the user's favourites list must no longer hold the entry
        // 6:5001.
        assertFalse(((List<?>) TestServer.user(TestApp.PHONE).get("favourites")).contains("6:5001"));
        assertEquals("删除成功!", ((TextView) TestApp.shownDialog(WarnDialog.class).findViewById(R.id.warnDialogTvMessage)).getText().toString());
    }

    /** Logged out, every list gets 408: the warning shows, no dialog stays up, a pull-up does not crash. */
    @Test
    public void loggedOutListsWarnAndStayUsable() {
        TestApp.reset();
        CollectionActivity totals = TestApp.start(CollectionActivity.class);
        TestServer.waitUntil(() -> TestApp.shownDialog(WarnDialog.class) != null);
        assertEquals("您尚未登录", ((TextView) TestApp.shownDialog(WarnDialog.class).findViewById(R.id.warnDialogTvMessage)).getText().toString());
        // Once the warning shows, no progress dialog may remain.
        assertNull(TestApp.shownDialog(MyProgressDialog.class));
        totals.finish();

        Class<?>[] screens = {NewsCollectionActivity.class, ProductCollectionActivity.class, DownLoadCollectionActivity.class,
                ServiceCollectionActivity.class, ActivityCollectionActivity.class};
        // ptrs lines up with screens by index; the activity screen's pull view is
        // collectActActivityListView.
        int[] ptrs = {R.id.collectionNewsPullToRefresh, R.id.collectionProductPullToRefresh, R.id.collectionDownPullToRefresh,
                R.id.collectionServicePullToRefresh, R.id.collectActActivityListView};
        for (int i = 0; i < screens.length; i++) {
            // asSubclass narrows the Class<?> so TestApp.start receives an Activity class.
            Activity a = TestApp.start(screens[i].asSubclass(Activity.class));
            // Waits for both the warning and the progress dialog's dismissal, so the cancel below
            // acts on the first load's warning.
            TestServer.waitUntil(() -> TestApp.shownDialog(WarnDialog.class) != null && TestApp.shownDialog(MyProgressDialog.class) == null);
            TestApp.shownDialog(WarnDialog.class).cancel();
            // A pull from the bottom must request again and warn again rather than crash.
            TestApp.pull(a.findViewById(ptrs[i]), true);
            TestServer.waitUntil(() -> TestApp.shownDialog(WarnDialog.class) != null);
            TestApp.shownDialog(WarnDialog.class).cancel();
            a.finish();
        }
    }

    /** A 200 reply without its list (nothing collected) leaves each list empty, showing its empty view. */
    @Test
    public void replyWithoutListShowsEmptyList() {
        TestApp.reset();
        TestApp.login();
        // From here on, getcollectlist replies with code 200 and no list field.
        TestServer.answer("getcollectlist", "{\"code\":200}");
        Class<?>[] screens = {NewsCollectionActivity.class, CaseCollectionActivity.class, ProductCollectionActivity.class,
                ServiceCollectionActivity.class};
        for (Class<?> screen : screens) {
            Activity a = TestApp.start(screen.asSubclass(Activity.class));
            // Loading has ended once the progress dialog is gone; the idle then lets the empty
            // view update.
            TestServer.waitUntil(() -> TestApp.shownDialog(MyProgressDialog.class) == null);
            TestApp.idle(100);
            assertEquals(View.VISIBLE, a.findViewById(R.id.emptyView).getVisibility());
            a.finish();
        }
    }
}

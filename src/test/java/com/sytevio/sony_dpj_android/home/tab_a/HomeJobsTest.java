/*
 * Checks the home tab: the banner pager and list filled from the gethome reply, opening items into
 * the detail screen their category selects, the cached reply used offline, and the end of the
 * banner auto-play thread with the screen. startHome builds ManageActivity2 through an
 * ActivityController so a test can later drive it to destroy, then waits for the expected page and
 * row counts. The Table_FirstPage cache is emptied or seeded through the application's database
 * before a start.
 */
package com.sytevio.sony_dpj_android.home.tab_a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Home page, opening a banner or row by its category. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private ManageActivity2 main;
    private ViewPager pager;
    private ListView list;

    /**
     * The pager has two more pages than there are dots, so 4 + 2 pages means 4 dots; the list has
     * one row more than rows, for its header.
     */
    private ActivityController<ManageActivity2> startHome(final int pages, final int rows) {
        ActivityController<ManageActivity2> screen = Robolectric.buildActivity(ManageActivity2.class).setup();
        main = screen.get();
        pager = main.findViewById(R.id.headerViewPager);
        list = main.findViewById(R.id.tabAListView);
        TestServer.waitUntil(() -> pager.getAdapter().getCount() == pages && list.getCount() == rows + 1);
        assertEquals(pages - 2, ((ViewGroup) main.findViewById(R.id.headerDotLayout)).getChildCount());
        return screen;
    }

    private static MyDataBase emptyHomeCache() {
        // The table is created before its rows are deleted, so emptying also works on a fresh
        // database.
        MyDataBase db = ((MyApplication) MyApplication.getContext()).db;
        db.createTable("Table_FirstPage", "page", "json");
        db.deleteTabData("Table_FirstPage");
        return db;
    }

    /** Threads running the banners' auto-play (TabAFragment's own thread). */
    private static long autoPlayThreads() {
        // Counts live threads whose class is declared inside TabAFragment, which is how the
        // auto-play thread is recognized.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == TabAFragment.class).count();
    }

    private String opened(String extra) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The regex keeps the part after the last dot of the class name, so
        // ".tab_b.NewsDetailActivity" with extra "1012" gives "NewsDetailActivity:1012".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + intent.getStringExtra(extra);
    }

    @Test
    public void homeShowsLoopingBannersAndListAndOpensByCategory() {
        TestApp.reset();
        startHome(4 + 2, 3);
        ((FragmentAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.bannerMain).performClick();
        assertEquals("NewsDetailActivity:1012", opened("newsID"));
        // Child 0 is the header, so child 2 is the second home row.
        list.getChildAt(2).findViewById(R.id.itemTabAImageView).performClick();
        assertEquals("CaseDetailActivity:2005", opened("caseID"));
        int shown = pager.getCurrentItem();
        // After 4.5 s the auto-play thread has moved the pager to another page.
        TestApp.idle(4500);
        assertNotEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void offlineHomeComesFromCacheEvenWithoutBannersAndOpensAnActivityRow() {
        TestApp.reset();
        // The cached reply has no banners and one row of category 4, which must open an activity
        // detail.
        emptyHomeCache().saveJson("Table_FirstPage", "page", "json", "0", "{\"code\":200,\"banner_list\":[],"
                + "\"home_list\":[{\"home_id\":\"4002\",\"category\":\"4\",\"home_image_url\":\"\"}]}");
        TestServer.offline(() -> {
            startHome(4 + 2, 1);
            // Child 1 is the one cached row, below the header.
            list.getChildAt(1).findViewById(R.id.itemTabAImageView).performClick();
            assertEquals("ActivityDetailActivity:4002", opened(StringConfig.activityId));
        });
    }

    @Test
    public void replyWithoutListsShowsPlaceholdersAndAutoPlayEndsWithTheScreen() {
        TestApp.reset();
        emptyHomeCache();
        // A reply with only a code and no lists must still leave the placeholder pages in the
        // pager.
        TestServer.answer("gethome", "{\"code\":200}");
        // Baseline taken before the screen starts, so only its own auto-play thread is awaited.
        long threads = autoPlayThreads();
        ActivityController<ManageActivity2> screen = startHome(4 + 2, 0);
        screen.pause().stop().destroy();
        // After destroy the auto-play thread must end, which is awaited for up to 6 s.
        TestApp.idleUntil(6000, () -> autoPlayThreads() == threads);
    }
}

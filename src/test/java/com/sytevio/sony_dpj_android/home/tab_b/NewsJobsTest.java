/*
 * Tests the news tab and the news detail screen: paging the pull-to-refresh list online and from
 * its cache, opening a row, and a detail page saved as a local HTML file with a grid of related
 * products that opens the product detail. openNewsTab starts the main screen, switches to tab B
 * and waits for the first page; waitForRows adds one for the list's header row. The offline passes
 * rely on what the online passes stored first.
 */
package com.sytevio.sony_dpj_android.home.tab_b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.sytevio.sony_dpj_android.home.tab_d.ProductDetailActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** News list, news detail (and its related products drawer into the product detail). */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    private ManageActivity2 main;
    /**
     * The pull-to-refresh wrapper, which TestApp.pull drives; list is the ListView inside it.
     */
    private PullToRefreshListView ptr;
    private ListView list;

    /** Tab B as the user opens it; waits for the first page (the list's own pull header is row 0). */
    private void openNewsTab() {
        main = TestApp.start(ManageActivity2.class);
        main.findViewById(R.id.home_tab_btn_2).performClick();
        TestApp.idle(100);
        ptr = main.findViewById(R.id.pullToRefresh);
        list = ptr.getRefreshableView();
        // The first page is 10 rows.
        waitForRows(10);
    }

    private void waitForRows(final int rows) {
        TestServer.waitUntil(() -> list.getCount() == rows + 1);
    }

    @Test
    public void newsListRefreshesPagesAndOpensARow() {
        TestApp.reset();
        // Baseline so the test can check that the requests made here leave no Volley threads
        // behind.
        long threads = TestApp.volleyThreads();
        openNewsTab();
        // Pulling with true loads the next page (10 to 12 rows); pulling with false reloads the
        // first page only (12 back to 10).
        TestApp.pull(ptr, true);
        waitForRows(12);
        TestApp.pull(ptr, false);
        waitForRows(10);
        // The idle lets the list lay out its rows before a child view is read.
        TestApp.idle(100);
        assertEquals("示例投影新闻月报", ((TextView) list.getChildAt(1).findViewById(R.id.itemNewsTvTitle)).getText());
        // Position 1 is the first news row, below the header.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1012", intent.getStringExtra("newsID"));
        TestApp.idleUntil(2000, () -> TestApp.volleyThreads() <= threads); // each request's queue stopped
    }

    @Test
    public void offlineNewsListPagesFromTheCache() {
        TestApp.reset();
        openNewsTab();
        TestApp.pull(ptr, true);
        waitForRows(12);
        // Offline, the same pulls must give the same row counts from what the online pages stored.
        TestServer.offline(() -> {
            TestApp.pull(ptr, false);
            waitForRows(10);
            TestApp.pull(ptr, true);
            waitForRows(12);
        });
    }

    @Test
    public void newsDetailShowsThePageAndRelatedProductsOnlineAndOffline() throws Exception {
        TestApp.reset();
        // The cache folder must exist before the detail screen saves its page there.
        TestApp.awaitCacheFolder();
        Intent intent = new Intent(MyApplication.getContext(), NewsDetailActivity.class).putExtra("newsID", "1012");
        NewsDetailActivity detail = TestApp.start(NewsDetailActivity.class, intent);
        final WebView web = detail.findViewById(R.id.news_detail_webview);
        // The web view is expected to load a local file named after the news id, not a remote
        // address.
        final String file = StringConfig.filesCachePath + "news_1012.html";
        TestServer.waitUntil(() -> file.equals(web.getUrl()));
        // The saved page's contents are read from the extra-files path and must contain the news
        // title.
        String html = new String(Files.readAllBytes(new File(StringConfig.extraFiles + "news_1012.html").toPath()), "UTF-8");
        assertTrue(html.contains("示例投影新闻月报"));
        assertEquals("相关产品", ((TextView) detail.findViewById(R.id.view_menu_bottom_txt_title)).getText().toString());
        GridView grid = detail.findViewById(R.id.view_menu_bottom_grid_view);
        assertEquals(2, grid.getCount());
        // Position 1 is the second related product, whose id 3012 travels as the productId extra.
        grid.performItemClick(null, 1, 1);
        Intent product = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("3012", product.getStringExtra("productId"));

        TestServer.offline(() -> {
            NewsDetailActivity again = TestApp.start(NewsDetailActivity.class, intent);
            final WebView cached = again.findViewById(R.id.news_detail_webview);
            TestServer.waitUntil(() -> file.equals(cached.getUrl()));
            // Offline the cached page loads again and no dialog is left showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }
}

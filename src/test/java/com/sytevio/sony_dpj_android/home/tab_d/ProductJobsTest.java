/*
 * Robolectric tests of tab D, the products screens. One test drives ManageActivity2's product
 * pager by type and checks the cards, the unshelved marks and the intent a tap starts. The other
 * starts ProductDetailActivity for product 3005 and checks its cached page and the collect on the
 * server. page reads a fragment's pull-to-refresh grid through the pager adapter, and waitForCells
 * waits on that grid's item count.
 */
package com.sytevio.sony_dpj_android.home.tab_d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.home.main.ManageActivity2;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Products tab, product detail. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    private ManageActivity2 main;

    private PullToRefreshGridView page(int i) {
        ViewPager pager = main.findViewById(R.id.fragment_product_pager);
        // Reads the fragment's view directly, so it is only called once that fragment has been
        // shown and given idle time.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.fragmentProductPullToRefresh);
    }

    private static void waitForCells(final PullToRefreshGridView ptr, final int cells) {
        // GridView.getCount is the adapter's item count, not the number of visible children.
        TestServer.waitUntil(() -> ptr.getRefreshableView().getCount() == cells);
    }

    @Test
    public void productsTabPagesByTypeMarksUnshelvedAndOpensAProduct() {
        TestApp.reset();
        main = TestApp.start(ManageActivity2.class);
        main.findViewById(R.id.home_tab_btn_4).performClick();
        TestApp.idle(200);
        PullToRefreshGridView all = page(0);
        waitForCells(all, 10);
        TestApp.pull(all, true);
        // 10 cells on the first load, then 12 once the pull-up appends the next page.
        waitForCells(all, 12);

        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fragment_product_tabs)).getChildAt(0);
        // Child 4 of the tab strip is the fifth tab, 商教, and it maps to pager page 4.
        assertEquals("商教", ((TextView) tabs.getChildAt(4)).getText());
        tabs.getChildAt(4).performClick();
        PullToRefreshGridView education = page(4);
        waitForCells(education, 2);
        TestApp.idle(100);
        GridView grid = education.getRefreshableView();
        assertEquals("PJ-E2 商教投影机", ((TextView) grid.getChildAt(0).findViewById(R.id.itemProductName)).getText());
        // The first product is on shelf and hides itemProductUnshelve; the second is unshelved and
        // shows it.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.itemProductUnshelve).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.itemProductUnshelve).getVisibility());
        // performItemClick goes through the grid's item click listener; the intent it starts
        // carries 3004 as productId.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3004", intent.getStringExtra("productId"));
    }

    @Test
    public void productDetailShowsThePageAndCollects() throws Exception {
        TestApp.reset();
        // The cache folder must exist and the user must be logged in before start, because the
        // page is loaded from the cache and the later collect tap needs the login.
        TestApp.awaitCacheFolder();
        TestApp.login();
        Intent intent = new Intent(MyApplication.getContext(), ProductDetailActivity.class).putExtra("productId", "3005");
        ProductDetailActivity detail = TestApp.start(ProductDetailActivity.class, intent);
        WebView web = detail.findViewById(R.id.product_detail_webview);
        TestServer.waitUntil(() -> (StringConfig.filesCachePath + "product_3005.html").equals(web.getUrl()));
        // The product name is checked in the file under StringConfig.extraFiles, which is a
        // different constant from the filesCachePath that the WebView URL is built from.
        String html = new String(Files.readAllBytes(new File(StringConfig.extraFiles + "product_3005.html").toPath()), "UTF-8");
        assertTrue(html.contains("PJ-H1 家用投影机"));
        detail.findViewById(R.id.product_detail_collection).performClick();
        // Collecting product 3005 adds 3:3005 to the user's favourites on the server.
        TestServer.waitUntil(() -> ((List<?>) TestServer.user(TestApp.PHONE).get("favourites")).contains("3:3005"));
    }
}

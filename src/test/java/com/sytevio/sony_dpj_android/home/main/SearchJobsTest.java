/*
 * Tests the search screen reached from a tab's search icon: submitting a keyword through the
 * keyboard's search action, reading the result rows, opening one, and the per-user history panel
 * kept by TestServer. Each test sets main before calling openSearch, which clicks the tab, then
 * its icon, and takes the activity that main started. Results are compared as "category:title"
 * strings built by rows. loading() reports whether any LoadingDialog is still showing.
 */
package com.sytevio.sony_dpj_android.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.home.tab_d.ProductDetailActivity;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.sytevio.sony_dpj_android.old.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Global search by category, search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Set by each test before openSearch, which reads it.
     */
    private ManageActivity2 main;

    /** The search screen as a tab's search icon opens it. */
    private SearchActivity openSearch(int tab, int icon) {
        main.findViewById(tab).performClick();
        // The idle lets the tab switch finish, so the icon of the newly shown tab is the one
        // clicked.
        TestApp.idle(100);
        main.findViewById(icon).performClick();
        return TestApp.next(main, 100);
    }

    private static void search(SearchActivity screen, String keyword) {
        EditText edit = screen.findViewById(R.id.search_editview_search);
        edit.setText(keyword);
        // The keyboard's search action is simulated here, so the search is triggered the way the
        // soft keyboard would trigger it.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** "category name: title" of each row the result list shows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The list's items are SearchResult objects, so a cast failure here means the adapter
            // holds something else.
            SearchResult r = (SearchResult) list.getItemAtPosition(i);
            rows.add(r.getCategoryName() + ":" + r.getTitle());
        }
        return rows;
    }

    private static boolean loading() {
        // ShadowDialog lists every dialog shown in the test, so isShowing filters out those
        // already dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void searchFromATabFindsItsCategoryAndOpensAResult() {
        TestApp.reset();
        main = TestApp.start(ManageActivity2.class);
        SearchActivity screen = openSearch(R.id.home_tab_btn_1, R.id.tabAIvSearch);
        ListView list = screen.findViewById(R.id.search_headerlist);
        // A keyword of blanks sends no search: half a second later no loading dialog is up and the
        // list is still empty.
        search(screen, "  ");
        TestApp.idle(500);
        assertFalse(loading());
        assertEquals(0, list.getCount());

        search(screen, "商显");
        TestServer.waitUntil(() -> list.getCount() == 3);
        // From tab A one keyword returns both news and product rows, in the order the server sends
        // them.
        assertEquals(Arrays.asList("新闻:商显进入会议室", "产品:商显 B2", "产品:商显 B1"), rows(list));
        assertFalse(loading());
        // Position 2 is the third row, the product "商显 B1", whose id 3009 must travel as the
        // productId extra.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3009", intent.getStringExtra("productId"));

        screen.finish();
        // The same keyword searched from tab B finds only the news row, so the tab a search is
        // opened from limits the category.
        SearchActivity news = openSearch(R.id.home_tab_btn_2, R.id.tabBIvSearch);
        ListView newsList = news.findViewById(R.id.search_headerlist);
        search(news, "商显");
        TestServer.waitUntil(() -> newsList.getCount() == 1);
        assertEquals(Collections.singletonList("新闻:商显进入会议室"), rows(newsList));
    }

    @Test
    public void searchHistoryIsShownUsedAndCleared() {
        TestApp.reset();
        // Logging in ties the history to TestApp.PHONE on the server.
        TestApp.login();
        main = TestApp.start(ManageActivity2.class);
        SearchActivity screen = openSearch(R.id.home_tab_btn_1, R.id.tabAIvSearch);
        View panel = screen.findViewById(R.id.searchHistoryRlMain);
        ListView history = screen.findViewById(R.id.searchHistoryStickyList);
        TestServer.waitUntil(() -> panel.getVisibility() == View.VISIBLE && history.getCount() == 2);
        // Picking a history row runs its search. Afterwards the panel is invisible and the
        // server's history lists the picked keyword first.
        history.performItemClick(null, 1, 1); // "商显"
        ListView list = screen.findViewById(R.id.search_headerlist);
        TestServer.waitUntil(() -> list.getCount() == 3);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(Arrays.asList("商显", "投影机"), TestServer.user(TestApp.PHONE).get("history"));

        screen.finish();
        screen = openSearch(R.id.home_tab_btn_1, R.id.tabAIvSearch);
        ListView again = screen.findViewById(R.id.searchHistoryStickyList);
        TestServer.waitUntil(() -> again.getCount() == 2);
        screen.findViewById(R.id.searchHistoryTvClear).performClick();
        // The local list empties at once, but the server's history is cleared by a request, so
        // that is awaited.
        assertEquals(0, again.getCount());
        TestServer.waitUntil(() -> ((List<?>) TestServer.user(TestApp.PHONE).get("history")).isEmpty());
    }
}

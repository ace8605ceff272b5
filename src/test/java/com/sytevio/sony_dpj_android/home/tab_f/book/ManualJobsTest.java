/*
 * Robolectric tests of tab F's manuals page: paging by type, opening a manual online or from its
 * local file, downloading, deleting, collecting and sharing, and finding the file of a name that
 * holds a slash. openManuals sets up each test and fills the shared fields main, ptr and list,
 * which point, file and saved then use. file builds the PDF path under downLoadBook for
 * TestApp.PHONE, and saved reads the manual's row from the user's Table_Book table. One test runs
 * its own HttpServer whose handler waits on a latch, so a download stays open while the test
 * changes tab.
 */
package com.sytevio.sony_dpj_android.home.tab_f.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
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
import com.sytevio.sony_dpj_android.home.tab_f.SearchBookActivity;
import com.sytevio.sony_dpj_android.menu.collection.DownLoadCollectionActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXStandIn;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Tab F, manuals page: by type with cursor paging, downloaded manuals listed, opened and deleted,
 * downloading with progress, collecting and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualJobsTest {

    private ManageActivity2 main;
    /**
     * ptr and list are both set by openManuals; list is ptr's refreshable view, read by point and
     * by every count check.
     */
    private PullToRefreshListView ptr;
    private ListView list;

    /** The main screen's tab F, logged in, storage mounted, with the first type's manuals shown. */
    private void openManuals() throws Exception {
        TestApp.reset();
        TestApp.login();
        // Storage is marked mounted before the start, since downloads write the files under
        // downLoadBook that file() checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = TestApp.start(ManageActivity2.class);
        main.findViewById(R.id.home_tab_btn_6).performClick();
        TestApp.idle(400);
        ptr = main.findViewById(R.id.bookFragmentPullToRefresh);
        list = ptr.getRefreshableView();
        // The first type opens with 11 rows.
        TestServer.waitUntil(() -> list.getCount() == 11);
    }

    /** Taps the ⋮ of the row showing name. */
    private void point(String name) {
        TestApp.row(list, name).findViewById(R.id.itemBookInfoIvPoint).performClick();
    }

    private static File file(String name) {
        // Builds the path from the name as given, so it fits only names without "/"; the slash
        // test shows such a name stored with $ in its place.
        return new File(StringConfig.downLoadBook + "/" + TestApp.PHONE + "/" + name + ".pdf");
    }

    private static BookInfo saved(String name) {
        // Looks the manual up by name in the table named Table_Book plus the phone number; after a
        // download getBook_id gives that manual's id, such as 7011.
        return ((MyApplication) MyApplication.getContext()).db.getBookInfoByName("Table_Book" + TestApp.PHONE,
                "book_id", "book_url", "book_name", "share_image_url", "is_favorites", "book_detail", name);
    }

    @Test
    public void manualsShowByTypeAndPageOnPullUp() throws Exception {
        openManuals();
        assertTrue(TestApp.texts(list).contains("商显 产品彩页"));
        // Row 10 is selected before the pull-up so the list sits at its end; the pull-up then
        // takes the count from 11 to 12.
        list.setSelection(10);
        TestApp.idle(100);
        TestApp.pull(ptr, true);
        TestServer.waitUntil(() -> list.getCount() == 12);
        TestApp.row(list, "商显 B1 使用说明书");

        main.findViewById(R.id.bookFragmentRbType1).performClick();
        // Type 1 has 3 rows, among them PJ-F1 使用说明书.
        TestServer.waitUntil(() -> list.getCount() == 3);
        TestApp.row(list, "PJ-F1 使用说明书");
    }

    /** A tap opens the local file through the FileProvider when it is there, else the online PDF. */
    @Test
    public void downloadedManualIsListedOpenedAndDeleted() throws Exception {
        openManuals();
        String name = "商显 产品彩页";
        TestApp.clickRow(list, name);
        // Before any download, tapping the row opens the online PDF, book/7011.pdf under
        // NetConfig.head.
        assertEquals(NetConfig.head + "book/7011.pdf", shadowOf(main).getNextStartedActivity().getDataString());

        point(name);
        assertTrue(TestApp.dialogTexts().contains("下载"));
        ShadowDialog.getLatestDialog().findViewById(R.id.downBookRbDown).performClick();
        TestServer.waitUntil(() -> TestApp.dialogTexts().contains(StringConfig.downloadComplete));
        assertTrue(file(name).length() > 0);
        assertEquals("7011", saved(name).getBook_id());
        boolean progress = false;
        // Every dialog shown so far is checked, because the LoadingDialog is no longer the latest
        // one once downloadComplete appears.
        for (Object dialog : ShadowDialog.getShownDialogs()) progress |= dialog instanceof LoadingDialog;
        assertTrue(progress);

        TestApp.clickRow(list, name);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The local file opens through the app's FileProvider URI, books/PHONE/ followed by the
        // URI-encoded name, and the intent grants read permission.
        assertEquals("content://com.sytevio.sony_dpj_android.fileprovider/books/" + TestApp.PHONE + "/"
                + Uri.encode(name) + ".pdf", open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        main.findViewById(R.id.bookFragmentRbType7).performClick();
        // Type 7 lists the downloaded manuals: 2 rows here, then 1 after the delete.
        TestServer.waitUntil(() -> list.getCount() == 2);
        TestApp.clickRow(list, name);
        assertEquals(open.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
        point(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.localBookDelete).performClick();
        assertFalse(file(name).exists());
        assertEquals(1, list.getCount());
        // Delete removes the PDF, drops the row from 2 to 1 and clears the saved book_id.
        assertEquals("", saved(name).getBook_id());
    }

    /** Downloading from a tab other than the first keeps that tab's list and records that manual. */
    @Test
    public void downloadFromAnotherTypeRecordsThatManual() throws Exception {
        openManuals();
        main.findViewById(R.id.bookFragmentRbType6).performClick();
        TestServer.waitUntil(() -> list.getCount() == 2);
        String name = "LED屏 C1 使用说明书";
        point(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.downBookRbDown).performClick();
        TestServer.waitUntil(() -> TestApp.dialogTexts().contains(StringConfig.downloadComplete));
        // The manual downloaded from type 6 must be recorded as 7016, not as a manual from the
        // first type's list.
        assertEquals("7016", saved(name).getBook_id());
        point(name);
        // A second ⋮ tap still opens a DownBookDialog, which now offers 删除 because the file
        // exists.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownBookDialog);
        assertTrue(TestApp.dialogTexts().contains("删除"));
    }

    /**
     * The name the file's reply suggests does not rename the download, and the manual is recorded
     * when its download ends after the user has moved on to the downloaded tab.
     */
    @Test
    public void downloadKeepsItsNameAndManualAfterTabChange() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort() to build book_url.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler blocks on release for up to 10 seconds, keeping the download open until the
        // test counts down; its Content-Disposition suggests 7011.pdf, which must not become the
        // file's name.
        files.createContext("/", ex -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes();
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"7011.pdf\"");
            ex.sendResponseHeaders(200, pdf.length);
            ex.getResponseBody().write(pdf);
            ex.close();
        });
        files.start();
        try {
            openManuals();
            String name = "商显 产品彩页";
            // The list reply is replaced so that manual 7011's book_url points at this local
            // server; after the pull-down the list shows 2 rows.
            TestServer.answer("getproductbooklist", "{\"code\":200,\"book_list\":[{\"book_id\":\"7011\",\"book_name\":\""
                    + name + "\",\"book_url\":\"http://127.0.0.1:" + files.getAddress().getPort() + "/7011.pdf\"}]}");
            TestApp.pull(ptr, false);
            TestServer.waitUntil(() -> list.getCount() == 2);
            point(name);
            ShadowDialog.getLatestDialog().findViewById(R.id.downBookRbDown).performClick();
            TestServer.waitUntil(() -> TestApp.shownDialog(LoadingDialog.class) != null);
            // The progress dialog is cancelled and the test moves to type 7 while the file reply
            // is still held back.
            TestApp.shownDialog(LoadingDialog.class).cancel();
            main.findViewById(R.id.bookFragmentRbType7).performClick();
            // Type 7 shows 1 row before the release and 2 after the file arrives, with the new
            // manual among them and saved still giving 7011.
            assertEquals(1, list.getCount());
            release.countDown();
            TestServer.waitUntil(() -> TestApp.dialogTexts().contains(StringConfig.downloadComplete));
            assertTrue(file(name).length() > 0);
            assertEquals("7011", saved(name).getBook_id());
            assertEquals(2, list.getCount());
            TestApp.row(list, name);
        } finally {
            // stop(0) in finally shuts the server down at once, even when an assertion has failed.
            files.stop(0);
        }
    }

    /** A reply for the tab left before it came is dropped; a pull-up on type 6 ends. */
    @Test
    public void typeTabsDropStaleRepliesAndEndPullUp() throws Exception {
        openManuals();
        StringBuilder books = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            books.append(i > 1 ? "," : "").append("{\"book_id\":\"").append(i).append("\",\"book_name\":\"手册").append(i).append("\"}");
        }
        // The replaced reply holds ten manuals, 手册1 to 手册10, and every later list request gets it.
        TestServer.answer("getproductbooklist", "{\"code\":200,\"book_list\":[" + books + "]}");
        main.findViewById(R.id.bookFragmentRbType6).performClick();
        // Type 6 is left for type 7 before its reply arrives, and type 7 must keep its 1 row, so
        // the late reply for type 6 is not applied.
        main.findViewById(R.id.bookFragmentRbType7).performClick();
        TestApp.idle(1000);
        assertEquals(1, list.getCount());

        main.findViewById(R.id.bookFragmentRbType6).performClick();
        // Back on type 6 the ten manuals give 11 rows; the pull-up that follows gets the same
        // reply and must still stop refreshing within 1000 ms.
        TestServer.waitUntil(() -> list.getCount() == 11);
        TestApp.pull(ptr, true);
        TestApp.idleUntil(1000, () -> !ptr.isRefreshing());
    }

    @Test
    public void manualIsCollectedAndShared() throws Exception {
        openManuals();
        String name = "商显 B1 快速指南";
        point(name);
        Dialog down = ShadowDialog.getLatestDialog();
        down.findViewById(R.id.downBookRbCollect).performClick();
        TestServer.waitUntil(() -> !down.isShowing());
        // Collect closes the dialog, and the server then lists 5:7002 among the favourites.
        assertTrue(((List<?>) TestServer.user(TestApp.PHONE).get("favourites")).contains("5:7002"));
        point(name);
        // Reopened, the dialog offers 取消 for the collected manual.
        assertTrue(TestApp.dialogTexts().contains("取消"));

        WXStandIn.setInstalled(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.downBookRbShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareDialogRbWxFriends).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXStandIn.lastRequest();
        assertEquals(name, req.message.title);
        // The shared link is the manual's online PDF, book/7002.pdf under NetConfig.head.
        assertEquals(NetConfig.head + "book/7002.pdf", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    /** The file of a manual whose name holds "/" is found from the list, the search and the favourites. */
    @Test
    public void localFileIsFoundForANameWithSlash() throws Exception {
        openManuals();
        main.findViewById(R.id.bookFragmentRbType1).performClick();
        TestServer.waitUntil(() -> list.getCount() == 3);
        String name = "PJ-F1/F2 吊装手册";
        point(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.downBookRbDown).performClick();
        TestServer.waitUntil(() -> TestApp.dialogTexts().contains(StringConfig.downloadComplete));
        point(name);
        Dialog down = ShadowDialog.getLatestDialog();
        down.findViewById(R.id.downBookRbCollect).performClick();
        TestServer.waitUntil(() -> !down.isShowing());
        // The local file name has $ where the manual's name has /, so the FileProvider URI is
        // built from PJ-F1$F2 吊装手册.
        String local = "content://com.sytevio.sony_dpj_android.fileprovider/books/" + TestApp.PHONE + "/"
                + Uri.encode("PJ-F1$F2 吊装手册") + ".pdf";
        TestApp.clickRow(list, name);
        assertEquals(local, shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.tabFIvSearch).performClick();
        SearchBookActivity search = TestApp.next(main, 500);
        EditText key = search.findViewById(R.id.search_book_editview);
        key.setText("吊装");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.search_book_list);
        TestServer.waitUntil(() -> found.getCount() == 1);
        TestApp.clickRow(found, name);
        // The search screen opens the same local URI for the manual found with the key 吊装.
        assertEquals(local, shadowOf(search).getNextStartedActivity().getDataString());

        DownLoadCollectionActivity favourites = TestApp.start(DownLoadCollectionActivity.class);
        ListView collected = ((PullToRefreshListView) favourites.findViewById(R.id.collectionDownPullToRefresh)).getRefreshableView();
        TestServer.waitUntil(() -> collected.getCount() == 3);
        TestApp.clickRow(collected, name);
        // The favourites screen lists 3 entries, and its row for this manual opens the same local
        // URI.
        assertEquals(local, shadowOf(favourites).getNextStartedActivity().getDataString());
    }
}

/*
 * Robolectric tests for the service menu, the outlet list with its city picker and search, and the
 * outlet detail with its map, favourite, share and call actions, all run against the local test
 * server. The shared helpers are ids, which reads service ids from a list and skips rows that are
 * not outlets, and detail, which opens an outlet page and waits until its name is filled.
 * mapOffline runs before each test. Error cases replace one server reply with answer() before the
 * screen starts, then check the toast and that the loading dialog or refresh has ended.
 */
package com.sytevio.sony_dpj_android.menu.service_network;

import static com.sytevio.sony_dpj_android.TestApp.text;
import static com.sytevio.sony_dpj_android.TestApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.PhoneDialog;
import com.sytevio.sony_dpj_android.dialog.ShareDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.old.CityInfo;
import com.sytevio.sony_dpj_android.old.LoadingDialog;
import com.sytevio.sony_dpj_android.old.ServiceNetwork;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXStandIn;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The customer-service menu, warranty and repair pages, outlets, city picker, search and detail. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /** The map SDK fetches tiles and checks its key at outside addresses unless told not to use the network. */
    @Before
    public void mapOffline() {
        MapsInitializer.setNetworkEnable(false);
    }

    /**
     * Header and section rows are not ServiceListBean, so sizes and indexes count outlets only.
     */
    private static List<String> ids(AdapterView<?> lv) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            if (item instanceof ServiceNetwork.ServiceListBean) ids.add(((ServiceNetwork.ServiceListBean) item).getService_id());
        }
        return ids;
    }

    private static ServiceDetailActivity detail(String serviceId) {
        Intent intent = new Intent(MyApplication.getContext(), ServiceDetailActivity.class).putExtra("service_id", serviceId);
        ServiceDetailActivity a = TestApp.start(ServiceDetailActivity.class, intent);
        // The name is empty until the detail reply is applied, so waiting on it means the other
        // fields are filled too.
        TestServer.waitUntil(() -> !text(a, R.id.name).isEmpty());
        return a;
    }

    @Test
    public void menuBannersOpenTheThreeServices() {
        TestApp.reset();
        ServiceMenuActivity a = TestApp.start(ServiceMenuActivity.class);
        a.findViewById(R.id.ivBanner1).performClick();
        // Each banner must start its own screen, checked one click at a time.
        started(a, WarrantyActivity.class);
        a.findViewById(R.id.ivBanner2).performClick();
        started(a, MaintenanceActivity.class);
        a.findViewById(R.id.ivBanner3).performClick();
        started(a, ServiceNetworkActivity.class);
    }

    @Test
    public void warrantyPageLoadsTheServerAddress() {
        TestApp.reset();
        TestApp.login();
        WarrantyActivity a = TestApp.start(WarrantyActivity.class);
        WebView web = a.findViewById(R.id.warrantyWebview);
        // The page address is built from NetConfig.head, so it follows the base address reset set.
        TestServer.waitUntil(() -> (NetConfig.head + "html/warranty.html").equals(web.getUrl()));
    }

    @Test
    public void repairLookupLoadsTheServerAddress() {
        TestApp.reset();
        TestApp.login();
        MaintenanceActivity a = TestApp.start(MaintenanceActivity.class);
        WebView web = a.findViewById(R.id.maintenanceWebview);
        TestServer.waitUntil(() -> (NetConfig.head + "html/maintenance.html").equals(web.getUrl()));
    }

    @Test
    public void outletsByHotCityPagedAndOpened() {
        TestApp.reset();
        ServiceNetworkActivity a = TestApp.start(ServiceNetworkActivity.class);
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.service_network_listview)).getRefreshableView();
        // The first page holds 20 outlets.
        TestServer.waitUntil(() -> ids(lv).size() == 20);
        assertEquals("5026", ids(lv).get(0)); // 全国: every city
        TestApp.idle(400);
        AdapterView<?> hot = a.findViewById(R.id.gridview_hot_city);
        hot.performItemClick(hot.getChildAt(1), 1, 1); // 北京
        // A hot-city tap reloads from the first page, so the size is 20 again but the first outlet
        // differs.
        TestServer.waitUntil(() -> ids(lv).size() == 20 && "5022".equals(ids(lv).get(0)));
        assertEquals("北京", text(a, R.id.service_network_cityname));
        TestApp.idle(400);
        // Scrolling to the last row before pulling from the end loads the next page.
        lv.setSelection(lv.getCount() - 1);
        TestApp.idle(100);
        TestApp.pull(a.findViewById(R.id.service_network_listview), true);
        // The second page adds two outlets after the first 20, so index 21 is the last.
        TestServer.waitUntil(() -> ids(lv).size() == 22);
        assertEquals("5001", ids(lv).get(21));

        lv.setSelection(lv.getCount() - 1);
        TestApp.idle(400);
        // After scrolling to the end, the last visible child is the outlet at index 21.
        View row = lv.getChildAt(lv.getChildCount() - 1);
        assertEquals("北京朝阳服务中心", text(row, R.id.service_network_title));
        row.findViewById(R.id.service_network_left).performClick();
        assertEquals("5001", started(a, ServiceDetailActivity.class).getStringExtra("service_id"));
    }

    @Test
    public void cityPickerSearchAndPickFiltersTheOutlets() {
        TestApp.reset();
        ServiceNetworkActivity list = TestApp.start(ServiceNetworkActivity.class);
        TestApp.idle(500);
        list.findViewById(R.id.service_network_exchange).performClick();
        MySelectCityActivity a = TestApp.next(list, 100);
        // The picker gets the list's current city name as an extra.
        assertEquals("全国", a.getIntent().getStringExtra("cityName"));
        AdapterView<?> hot = a.findViewById(R.id.gridview_hot_city);
        TestServer.waitUntil(() -> hot.getCount() > 0);
        StringBuilder hotCities = new StringBuilder();
        for (int i = 0; i < hot.getCount(); i++) hotCities.append(((CityInfo) hot.getItemAtPosition(i)).getCityName());
        assertEquals("全国北京上海广州", hotCities.toString()); // only cities with outlets
        assertEquals(5, ((AdapterView<?>) a.findViewById(R.id.select_city_headerlist)).getCount()); // header + 4

        ((EditText) a.findViewById(R.id.select_city_et_search)).setText("成");
        a.findViewById(R.id.select_city_btn_search).performClick();
        AdapterView<?> match = a.findViewById(R.id.mySelectCityActivityMatchListView);
        // Only one city matches the typed character.
        TestServer.waitUntil(() -> match.getCount() == 1);
        TestApp.idle(100);
        match.performItemClick(null, 0, 0);
        assertTrue(a.isFinishing());
        Intent picked = shadowOf(a).getResultIntent();
        // The picked city's id comes back in the result as city_id.
        assertEquals("75", picked.getStringExtra("city_id"));

        // The picker's result is handed back by hand, and the list must reload for that city.
        shadowOf(list).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), picked);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.service_network_listview)).getRefreshableView();
        TestServer.waitUntil(() -> ids(lv).size() == 1);
        assertEquals("[5026]", ids(lv).toString());
        assertEquals("成都", text(list, R.id.service_network_cityname));
    }

    /** A non-200 reply of the city list shows its message and closes the loading dialog. */
    @Test
    public void cityPickerErrorReplyShowsMessage() {
        TestApp.reset();
        TestServer.answer("getservicecitylist", "{\"code\":\"500\",\"message\":\"服务器繁忙\",\"updateTime\":\"9\"}");
        TestApp.start(MySelectCityActivity.class);
        TestServer.waitUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.waitUntil(() -> TestApp.shownDialog(MyProgressDialog.class) == null);
    }

    @Test
    public void outletSearchWithHistory() {
        TestApp.reset();
        TestApp.login();
        ServiceNetworkActivity list = TestApp.start(ServiceNetworkActivity.class);
        list.findViewById(R.id.service_network_search).performClick();
        ServiceNetworkSearchActivity a = TestApp.next(list, 100);
        AdapterView<?> history = a.findViewById(R.id.searchNetworkHistoryStickyList);
        // The history panel becomes visible only once the seeded history has loaded.
        TestServer.waitUntil(() -> a.findViewById(R.id.searchNetworkHistoryRlMain).getVisibility() == View.VISIBLE);
        assertEquals(2, history.getCount()); // 投影机, 商显
        a.findViewById(R.id.searchNetworkHistoryTvClear).performClick();
        assertEquals(0, history.getCount());

        EditText keyword = a.findViewById(R.id.search_network_editview);
        keyword.setText("上海");
        // The keyboard search action starts the search the same way as the button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AdapterView<?> results = a.findViewById(R.id.search_network_list);
        TestServer.waitUntil(() -> results.getCount() == 2);
        assertEquals("[5024, 5023]", ids(results).toString());
        // Only the new keyword remains because the history was cleared before the search.
        assertEquals("[上海]", TestServer.user(TestApp.PHONE).get("history").toString());
        TestApp.idle(100);
        results.getChildAt(0).findViewById(R.id.service_network_left).performClick();
        // Child 0 is the first visible row, so its id is read at getFirstVisiblePosition.
        assertEquals(ids(results).get(results.getFirstVisiblePosition()), started(a, ServiceDetailActivity.class).getStringExtra("service_id"));
    }

    @Test
    public void detailShowsOutletAndMapMarker() {
        TestApp.reset();
        ServiceDetailActivity a = detail("5001");
        assertEquals("北京市朝阳区建国路1号", text(a, R.id.address));
        assertEquals("010-65000001", text(a, R.id.telephone));
        CameraPosition camera = ((MapView) a.findViewById(R.id.map)).getMap().getCameraPosition();
        // The camera centres on the outlet's coordinates at zoom 15, and the one marker sits at
        // the same point.
        assertEquals(39.908, camera.target.latitude, 1e-4);
        assertEquals(116.46, camera.target.longitude, 1e-4);
        assertEquals(15f, camera.zoom, 0.01f);
        LatLng marker = ((MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0).getPosition();
        assertEquals(39.908, marker.latitude, 1e-4);
        assertEquals(116.46, marker.longitude, 1e-4);
    }

    @Test
    public void collectAndUncollectOutlet() {
        TestApp.reset();
        TestApp.login();
        ServiceDetailActivity a = detail("5002");
        View star = a.findViewById(R.id.collection2);
        star.performClick();
        // The stored favourite key joins a prefix and the outlet id.
        TestServer.waitUntil(() -> ((List<?>) TestServer.user(TestApp.PHONE).get("favourites")).contains("6:5002"));
        TestApp.idle(100);
        // Once collected, the star shows the "on" drawable.
        assertEquals(R.drawable.images_collection2_on, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());

        star.performClick(); // asks first
        TestApp.shownDialog(MyAlertDialog.class).findViewById(R.id.alertDialogTvSure).performClick();
        // After the dialog is confirmed, the key is removed from the server's favourites.
        TestServer.waitUntil(() -> !((List<?>) TestServer.user(TestApp.PHONE).get("favourites")).contains("6:5002"));
    }

    @Test
    public void shareOutletToWeChat() {
        TestApp.reset();
        // WeChat must appear installed or the share dialog sends nothing.
        WXStandIn.setInstalled(true);
        ServiceDetailActivity a = detail("5001");
        a.findViewById(R.id.share2).performClick();
        TestApp.shownDialog(ShareDialog.class).findViewById(R.id.shareDialogRbWxFriends).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXStandIn.lastRequest();
        // The friends button uses the session scene, and the text joins name, address and phone
        // with newlines.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("北京朝阳服务中心\n地址:北京市朝阳区建国路1号\n电话:010-65000001", ((WXTextObject) req.message.mediaObject).text);
        TestApp.next(a, 100); // WeChat answers through the app's WXEntryActivity
        // The success message is shown in the app's warn dialog.
        assertEquals("分享成功", text(TestApp.shownDialog(WarnDialog.class).findViewById(R.id.warnDialogTvMessage), R.id.warnDialogTvMessage));
    }

    @Test
    public void callOutletFromDetailAndList() {
        TestApp.reset();
        ServiceDetailActivity a = detail("5001");
        a.findViewById(R.id.call_phone_number).performClick();
        // ACTION_DIAL only opens the dialler with the number, so no call permission is involved.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65000001", dial.getDataString());

        ServiceNetworkActivity list = TestApp.start(ServiceNetworkActivity.class);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.service_network_listview)).getRefreshableView();
        TestServer.waitUntil(() -> ids(lv).size() == 20);
        TestApp.idle(100);
        View row = lv.getChildAt(lv.getChildCount() - 1);
        // In the list, the phone icon asks for confirmation first; the number dialled must match
        // the one shown in that row.
        row.findViewById(R.id.img_phone).performClick();
        TestApp.shownDialog(PhoneDialog.class).findViewById(R.id.phoneDialogTvCall).performClick();
        assertEquals("tel:" + text(row, R.id.service_network_telephone), shadowOf(list).getNextStartedActivity().getDataString());
    }

    /** Share is tapped before the detail has arrived (a slow or failed request). */
    @Test
    public void shareBeforeDetailArrives() {
        TestApp.reset();
        WXStandIn.setInstalled(true);
        Intent intent = new Intent(MyApplication.getContext(), ServiceDetailActivity.class).putExtra("service_id", "5001");
        // Only onCreate runs here, so the share tap below comes before the detail has been
        // applied.
        ServiceDetailActivity a = Robolectric.buildActivity(ServiceDetailActivity.class, intent).create().get();
        a.findViewById(R.id.share2).performClick();
        assertNull(TestApp.shownDialog(ShareDialog.class)); // WeChat would get a null detail
        // The request started in onCreate still completes, after which share opens the dialog.
        TestServer.waitUntil(() -> !text(a, R.id.name).isEmpty());
        a.findViewById(R.id.share2).performClick();
        assertTrue(TestApp.shownDialog(ShareDialog.class) != null);
    }

    /**
     * The outlets' first and next page leave no Volley threads behind once they have arrived, and a
     * first page with another code shows its message and still ends the pull-down refresh.
     */
    @Test
    public void outletPagesEndTheirThreadsAndRefresh() {
        TestApp.reset();
        // Volley threads are counted before the list starts, as a baseline.
        long before = TestApp.volleyThreads();
        ServiceNetworkActivity a = TestApp.start(ServiceNetworkActivity.class);
        PullToRefreshListView ptr = a.findViewById(R.id.service_network_listview);
        TestServer.waitUntil(() -> ids(ptr.getRefreshableView()).size() == 20);
        TestApp.pull(ptr, true);
        // 26 is the 20 of the first page plus 6 from the next page.
        TestServer.waitUntil(() -> ids(ptr.getRefreshableView()).size() == 26);
        // Once both pages have arrived, the thread count falls back to the baseline or lower.
        TestServer.waitUntil(() -> TestApp.volleyThreads() <= before);

        TestServer.answer("getsalesservicelist", "{\"code\":\"500\",\"message\":\"服务器繁忙\"}");
        // A pull-down reloads the first page, which now gets code 500.
        TestApp.pull(ptr, false);
        TestServer.waitUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // Even after the error reply, the refresh must end within 2000 ms of idling.
        TestApp.idleUntil(2000, () -> !ptr.isRefreshing());
    }

    /** A search reply that is not JSON closes the loading dialog and leaves the results empty. */
    @Test
    public void outletSearchReplyNotJson() {
        TestApp.reset();
        // The search is answered with plain text that cannot be parsed as JSON.
        TestServer.answer("searchservice", "服务器繁忙");
        ServiceNetworkSearchActivity a = TestApp.start(ServiceNetworkSearchActivity.class);
        EditText keyword = a.findViewById(R.id.search_network_editview);
        keyword.setText("上海");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.waitUntil(() -> TestApp.shownDialog(LoadingDialog.class) == null);
        TestApp.idle(200);
        // The loading dialog closes, and the results stay empty after the parse failure.
        assertEquals(0, ((AdapterView<?>) a.findViewById(R.id.search_network_list)).getCount());
    }
}

/*
 * Robolectric tests that drive the personal centre and the screens it opens against a local test
 * server, and check both what the screens show and what the server's stored user record holds
 * afterwards. Most tests begin with center(), which resets state, logs the seeded user in and
 * waits for the profile to load, so later steps read a filled page. Each profile change follows
 * one order: tap the row, take the started screen, type, save, wait for the success warning, check
 * the server record, then confirm with ok() before asserting that the screen closed or the centre
 * refreshed. Album, camera and crop steps are completed by feeding results back through the shadow
 * activity, since no real app runs to answer them.
 */
package com.sytevio.sony_dpj_android.menu.personal_center;

import static com.sytevio.sony_dpj_android.TestApp.waitWarning;
import static com.sytevio.sony_dpj_android.TestApp.type;
import static com.sytevio.sony_dpj_android.TestApp.text;
import static com.sytevio.sony_dpj_android.TestApp.tap;
import static com.sytevio.sony_dpj_android.TestApp.ok;
import static com.sytevio.sony_dpj_android.TestApp.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.home.tab_e.PullToRefreshStickyListView;
import com.sytevio.sony_dpj_android.menu.MyJoinedActivity;
import com.sytevio.sony_dpj_android.menu.login.LoginActivity;
import com.sytevio.sony_dpj_android.old.CityResult;
import com.sytevio.sony_dpj_android.utils.MD5Utils;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The personal centre and what it opens, and my joined activities. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterJobsTest {

    /** Logs the seeded user in and opens the personal centre, loaded. */
    private static PersonalCenterActivity center() {
        // Resetting first keeps a previous test's ticket, preferences and server changes from
        // leaking in. Login must come before start because the centre loads the profile with the
        // stored ticket.
        TestApp.reset();
        TestApp.login();
        final PersonalCenterActivity pc = TestApp.start(PersonalCenterActivity.class);
        // The name field is filled only once the profile reply has been handled, so waiting on it
        // keeps callers from reading fields that are still empty.
        TestServer.waitUntil(() -> "示例用户".equals(text(pc, R.id.personalActivityTvName)));
        return pc;
    }

    @Test
    public void personalCentreShowsTheUser() {
        PersonalCenterActivity pc = center();
        assertEquals("示例用户", text(pc, R.id.personalActivityTvNickName));
        assertEquals("北京", text(pc, R.id.personalActivityTvCity));
        assertEquals("user@example.com", text(pc, R.id.personalActivityTvEmail));
        assertEquals(TestApp.PHONE, text(pc, R.id.personalActivityTvPhone));
        // Both counts come from the seeded server data for this user.
        assertEquals("1", text(pc, R.id.personalActivityTvActivityCount));
        assertEquals("4", text(pc, R.id.personalActivityTvCollectCount));
        // getLatestDialog expects a dialog to have been shown while loading; the check is that it
        // was closed once the reply arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void endedTicketAsksToLogInAgain() {
        TestApp.reset();
        // A ticket is stored without logging in, so the profile request is refused and the
        // ticket-expired warning appears.
        SPUtil.putString(StringConfig.ticket, "ended");
        PersonalCenterActivity pc = TestApp.start(PersonalCenterActivity.class);
        waitWarning(StringConfig.ticketOverTime);
        ok();
        // Confirming the warning must do three things: start the login screen, store an empty
        // ticket and finish the centre.
        assertEquals(LoginActivity.class.getName(), shadowOf(pc).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SPUtil.getString(StringConfig.ticket));
        assertTrue(pc.isFinishing());
    }

    @Test
    public void changeNickname() {
        final PersonalCenterActivity pc = center();
        tap(pc, R.id.personalActivityLlNickName);
        // The tap starts the edit screen, which is taken from the centre's started activities.
        UpdateNameActivity name = TestApp.next(pc, 0);
        // The field is prefilled with the nickname the centre passed on.
        assertEquals("示例用户", text(name, R.id.updateNameActivityEtName));
        type(name, R.id.updateNameActivityEtName, "新昵称");
        tap(name, R.id.updateNameActivityTvSave);
        waitWarning(StringConfig.updateSuccess);
        // The server record has already changed before the warning is dismissed, so the save does
        // not wait for ok().
        assertEquals("新昵称", TestServer.user(TestApp.PHONE).get("nickname"));
        ok();
        assertTrue(name.isFinishing());
        // The centre reloads after the edit screen finishes, and the reload arrives
        // asynchronously, so this waits instead of asserting at once.
        TestServer.waitUntil(() -> "新昵称".equals(text(pc, R.id.personalActivityTvName)));
    }

    @Test
    public void changeEmail() {
        final PersonalCenterActivity pc = center();
        tap(pc, R.id.personalActivityLlEmail);
        UpdateEmailActivity email = TestApp.next(pc, 0);
        // The email screen reuses the name screen's field and save ids.
        type(email, R.id.updateNameActivityEtName, "new@example.com");
        tap(email, R.id.updateNameActivityTvSave);
        waitWarning(StringConfig.updateSuccess);
        assertEquals("new@example.com", TestServer.user(TestApp.PHONE).get("email"));
        ok();
        TestServer.waitUntil(() -> "new@example.com".equals(text(pc, R.id.personalActivityTvEmail)));
    }

    @Test
    public void changePassword() {
        PersonalCenterActivity pc = center();
        tap(pc, R.id.personalActivityLlPsd);
        UpdatePsdActivity psd = TestApp.next(pc, 0);
        type(psd, R.id.updatePsdActivityEtOldPsd, TestApp.PASSWORD);
        type(psd, R.id.updatePsdActivityEtNewPsd, "abcd");
        type(psd, R.id.updatePsdActivityEtRePsd, "abcd");
        tap(psd, R.id.updatePsdActivityTvSave);
        waitWarning(StringConfig.updateSuccess);
        // The server keeps the lower-case MD5 of the password, so the new value is hashed before
        // comparing.
        assertEquals(MD5Utils.toMD5Lower("abcd"), TestServer.user(TestApp.PHONE).get("password"));
        ok();
        assertTrue(psd.isFinishing());
    }

    @Test
    public void profileFormsRejectMistakes() {
        // center() is used only to log in; the forms below are started directly.
        center();
        UpdateNameActivity name = TestApp.start(UpdateNameActivity.class);
        // A lone space must count as empty, so the nickname is checked after trimming.
        type(name, R.id.updateNameActivityEtName, " ");
        tap(name, R.id.updateNameActivityTvSave);
        waitWarning("昵称不能为空");
        UpdateEmailActivity email = TestApp.start(UpdateEmailActivity.class);
        // Without an @ the address fails the local check, and no request is sent.
        type(email, R.id.updateNameActivityEtName, "user.example.com");
        tap(email, R.id.updateNameActivityTvSave);
        waitWarning(StringConfig.notEmailAddress);
        UpdatePsdActivity psd = TestApp.start(UpdatePsdActivity.class);
        // The old password is wrong on purpose, so only the server can reject it, and only after
        // the local checks pass.
        type(psd, R.id.updatePsdActivityEtOldPsd, "654321");
        type(psd, R.id.updatePsdActivityEtNewPsd, "abc");
        type(psd, R.id.updatePsdActivityEtRePsd, "abd");
        tap(psd, R.id.updatePsdActivityTvSave);
        // The mismatch is caught locally and synchronously, so warning() is read without waiting.
        assertEquals(StringConfig.psdNotSame, warning());
        ok();
        type(psd, R.id.updatePsdActivityEtRePsd, "abc");
        tap(psd, R.id.updatePsdActivityTvSave);
        // The repeat now matches, but three characters still trips the minimum-length rule, which
        // is checked after the mismatch.
        assertEquals(StringConfig.psdLess, warning());
        ok();
        type(psd, R.id.updatePsdActivityEtNewPsd, "abcd");
        type(psd, R.id.updatePsdActivityEtRePsd, "abcd");
        tap(psd, R.id.updatePsdActivityTvSave);
        // "abcd" passes both local rules, so the request is finally sent and the server refuses
        // the old password.
        waitWarning("原密码错误");
        // None of the three refused forms may have changed the stored record.
        assertEquals("示例用户", TestServer.user(TestApp.PHONE).get("nickname"));
        assertEquals("user@example.com", TestServer.user(TestApp.PHONE).get("email"));
        assertEquals(MD5Utils.toMD5Lower(TestApp.PASSWORD), TestServer.user(TestApp.PHONE).get("password"));
    }

    @Test
    public void changeCityByLetterAndSearch() {
        PersonalCenterActivity pc = center();
        tap(pc, R.id.personalActivityLlCity);
        final SelectCityActivity city = TestApp.next(pc, 0);
        final ListView list = city.findViewById(R.id.select_city_headerlist);
        // Ten rows is one header plus the nine cities, so the loop below reads from position i +
        // 1.
        TestServer.waitUntil(() -> list.getCount() == 10);
        // Idling lets the grid lay out its children so getChildAt returns views.
        TestApp.idle(100);
        GridView hot = city.findViewById(R.id.gridview_hot_city);
        assertEquals(4, hot.getCount());
        assertEquals(city.getResources().getColor(R.color.theme_orange), ((TextView) hot.getChildAt(0)).getCurrentTextColor());
        // The expected order follows the pinyin of the names, matching the letter sidebar.
        String[] order = {"北京", "成都", "广州", "杭州", "南京", "上海", "深圳", "天津", "武汉"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((CityResult) list.getItemAtPosition(i + 1)).getCityInfo().getCityName());
        }
        View bar = city.findViewById(R.id.select_city_sidebar);
        long t = SystemClock.uptimeMillis();
        // The touch lands in the middle of slot 18 (counting from 0) of 27 equal slots down the
        // bar. The overlay shows that slot as S.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 18.5f / 27, 0));
        assertEquals("S", text(city, R.id.select_city_text_letter_overlay));
        // The letter touch selects the first city under S.
        assertEquals("上海", ((CityResult) list.getItemAtPosition(list.getSelectedItemPosition())).getName());

        type(city, R.id.select_city_et_search, "深");
        tap(city, R.id.select_city_btn_search);
        final ListView matches = city.findViewById(R.id.mySelectCityActivityMatchListView);
        // Only one seeded city contains the typed character.
        TestServer.waitUntil(() -> matches.getCount() == 1);
        assertEquals(View.VISIBLE, city.findViewById(R.id.mySelectCityActivityMatchLayout).getVisibility());
        matches.performItemClick(null, 0, 0);
        waitWarning(StringConfig.updateCitySucceed + "深圳");
        // The stored id is the one the seeded list gives the picked city.
        assertEquals("282", TestServer.user(TestApp.PHONE).get("city_id"));
        ok();
        assertTrue(city.isFinishing());
        // The picker's result is passed back to the centre, which must show the new city without
        // reloading the profile.
        TestApp.result(pc, city);
        assertEquals("深圳", text(pc, R.id.personalActivityTvCity));
    }

    @Test
    public void cityListErrorShowsServerMessage() {
        TestApp.reset();
        // The city-list reply is replaced with code 500 so its message must reach a toast.
        TestServer.answer("getcitylist", "{\"code\":\"500\",\"message\":\"服务器繁忙\",\"updateTime\":\"9\"}");
        // The picker is started with a cityName extra, as the centre would supply.
        TestApp.start(SelectCityActivity.class, new Intent(MyApplication.getContext(), SelectCityActivity.class).putExtra("cityName", "北京"));
        TestServer.waitUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void headImageFromAlbumCroppedAndUploaded() throws Exception {
        PersonalCenterActivity pc = center();
        tap(pc, R.id.personalActivityIvHead);
        final Dialog photos = ShadowDialog.getLatestDialog();
        // The first option of the photo dialog picks from the album with ACTION_PICK.
        photos.findViewById(R.id.dialogSelectPhotoTv1).performClick();
        Intent pick = shadowOf(pc).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(pc.getCacheDir(), "photo.jpg");
        // A real 800×600 JPEG is written because the activity reads the picked file.
        writeJpeg(photo, 800, 600);
        shadowOf(pc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The picked image goes straight to a crop request for the same Uri, asking for a width of
        // 350.
        Intent crop = shadowOf(pc).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        assertEquals(350, crop.getIntExtra("outputX", 0));
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No cropper runs, so the test writes a 350×350 image at the output path the activity
        // asked for, and the upload reads it from there.
        writeJpeg(new File(out.getPath()), 350, 350);
        // No data is returned, because the cropped image sits at EXTRA_OUTPUT.
        shadowOf(pc).receiveResult(crop, Activity.RESULT_OK, null);
        TestServer.waitUntil(() -> !photos.isShowing());
        // The photo dialog closes only after the upload; the server then stores an uploaded head
        // image path.
        assertTrue(((String) TestServer.user(TestApp.PHONE).get("image_url")).contains("upload/head_"));
    }

    @Test
    public void headImageFromCameraAsksPermission() {
        PersonalCenterActivity pc = center();
        tap(pc, R.id.personalActivityIvHead);
        View camera = ShadowDialog.getLatestDialog().findViewById(R.id.dialogSelectPhotoTv2);
        camera.performClick();
        // Robolectric records a permission request as an activity started for result, so its
        // request code 222 can be read here.
        assertEquals(222, shadowOf(pc).getNextStartedActivityForResult().requestCode);
        // The denial is fed in directly, and the activity must answer it with a toast.
        pc.onRequestPermissionsResult(222, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("相机已禁用", ShadowToast.getTextOfLatestToast());
        shadowOf(pc.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the same tap goes straight to image capture.
        camera.performClick();
        Intent capture = shadowOf(pc).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content Uri, not a file Uri.
        assertEquals("content", photo.getScheme());
        shadowOf(pc).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(pc).getNextStartedActivityForResult().intent;
        // Once capture succeeds, the crop must read the same Uri the camera wrote to.
        assertEquals(photo, crop.getData());
    }

    /**
     * Writes a blank w×h bitmap as a quality-90 JPEG so decoders get a real image.
     */
    private static void writeJpeg(File file, int w, int h) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void clearCache() throws Exception {
        // A 4096-byte file is put in the cache before the centre opens, so the size shown is not
        // 0K.
        File old = new File(MyApplication.getContext().getCacheDir(), "old.bin");
        FileOutputStream out = new FileOutputStream(old);
        out.write(new byte[4096]);
        out.close();
        PersonalCenterActivity pc = center();
        assertFalse("0K".equals(text(pc, R.id.personalActivityTvCacheSize)));
        tap(pc, R.id.personalActivityLlClearCache);
        waitWarning(StringConfig.clearOver);
        ok();
        assertEquals("0K", text(pc, R.id.personalActivityTvCacheSize));
        // Clearing must both reset the shown size to 0K and delete the files on disk.
        assertFalse(old.exists());
    }

    @Test
    public void logOut() {
        PersonalCenterActivity pc = center();
        // The ticket is read before logout because logout clears it.
        String ticket = SPUtil.getString(StringConfig.ticket);
        tap(pc, R.id.personalActivityTvLogout);
        assertEquals("退出登录?", warning());
        ok();
        TestServer.waitUntil(pc::isFinishing);
        // The server must drop the session for the old ticket, and locally both ticket and name
        // are emptied.
        assertNull(TestServer.sessionUser(ticket));
        assertEquals("", SPUtil.getString(StringConfig.ticket));
        assertEquals("", SPUtil.getString(StringConfig.name));
    }

    @Test
    public void destroyAccount() {
        PersonalCenterActivity pc = center();
        tap(pc, R.id.destroyAccount);
        assertEquals("注销用户账号？", warning());
        ok();
        TestServer.waitUntil(pc::isFinishing);
        // Destroying the account removes the user from the server as well as the local ticket.
        assertNull(TestServer.user(TestApp.PHONE));
        assertEquals("", SPUtil.getString(StringConfig.ticket));
    }

    @Test
    public void myJoinedActivities() {
        TestApp.reset();
        TestApp.login();
        MyJoinedActivity joined = TestApp.start(MyJoinedActivity.class);
        final PullToRefreshStickyListView ptr = joined.findViewById(R.id.joinedActivityListView);
        // Idling around the wait lets posted UI work run, so the refresh has ended before it is
        // checked.
        TestApp.idle(600);
        TestServer.waitUntil(() -> ptr.getRefreshableView().getCount() == 1);
        TestApp.idle(600);
        assertFalse(ptr.isRefreshing());
        View row = ptr.getRefreshableView().getChildAt(0);
        assertEquals("春季投影体验日", ((TextView) row.findViewById(R.id.itemActivityTvTitle)).getText().toString());
        ptr.getRefreshableView().performItemClick(row, 0, 0);
        // The row click starts the detail with the activity id from the seeded data.
        assertEquals("4001", shadowOf(joined).getNextStartedActivity().getStringExtra(StringConfig.activityId));
    }

    @Test
    public void joinedPullUpAfterFailedLoadReloads() {
        // reset returns the server's base address, which is restored later.
        String base = TestApp.reset();
        TestApp.login();
        // Port 1 on the loopback address is not listening, so the first load fails.
        NetConfig.head = "http://127.0.0.1:1/";
        MyJoinedActivity joined = TestApp.start(MyJoinedActivity.class);
        final PullToRefreshStickyListView ptr = joined.findViewById(R.id.joinedActivityListView);
        TestApp.idle(600);
        // After the failed load the list allows pulling from both ends.
        TestServer.waitUntil(() -> ptr.getMode() == PullToRefreshBase.Mode.BOTH);
        TestApp.idle(600);
        // The address is restored before the pull so the retry reaches the server.
        NetConfig.head = base;
        long t = SystemClock.uptimeMillis();
        // Dragging from y 400 up to 50 pulls from the bottom end.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 50, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(ptr.isFooterShown());
        // A count of 1 shows that the pull-up after the failure loaded the list again from the
        // start.
        TestServer.waitUntil(() -> ptr.getRefreshableView().getCount() == 1);
    }

    /** A hot city picked in place of the current one is returned with its own id. */
    @Test
    public void changedCityReturnsItsId() {
        TestApp.reset();
        TestApp.login();
        SelectCityActivity city = TestApp.start(SelectCityActivity.class, new Intent(MyApplication.getContext(), SelectCityActivity.class).putExtra("cityName", "北京"));
        final GridView hot = city.findViewById(R.id.gridview_hot_city);
        TestServer.waitUntil(() -> hot.getCount() == 4);
        TestApp.idle(100);
        // Position 1 is a hot city other than the current one.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        TestServer.waitUntil(() -> warning() != null && warning().startsWith(StringConfig.updateCitySucceed));
        ok();
        // The cityId returned to the caller must equal the id the server stored.
        assertEquals(TestServer.user(TestApp.PHONE).get("city_id"), shadowOf(city).getResultIntent().getStringExtra("cityId"));
    }
}

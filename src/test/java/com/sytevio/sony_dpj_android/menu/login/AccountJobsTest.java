/*
 * Walks the account screens through their forms with the TestApp helpers type, tap, warning and
 * ok. warning is read right after a tap for checks made on the phone, while waitWarning waits for
 * messages that follow a server reply. Tests check both what the screen shows and what TestServer
 * stored, such as the user record, the password hash and the session behind the saved ticket, so
 * each test starts with TestApp.reset. Screens chain through started activities: TestApp.next
 * follows the screen one activity started, and TestApp.result hands a finished screen's result
 * back.
 */
package com.sytevio.sony_dpj_android.menu.login;

import static com.sytevio.sony_dpj_android.TestApp.waitWarning;
import static com.sytevio.sony_dpj_android.TestApp.type;
import static com.sytevio.sony_dpj_android.TestApp.tap;
import static com.sytevio.sony_dpj_android.TestApp.ok;
import static com.sytevio.sony_dpj_android.TestApp.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.TestApp;
import com.sytevio.sony_dpj_android.TestServer;
import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.menu.personal_center.SelectCityActivity;
import com.sytevio.sony_dpj_android.utils.MD5Utils;
import com.sytevio.sony_dpj_android.utils.SPUtil;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/** Register, log in, reset a forgotten password, read the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Not registered after reset: registration uses it, and a failed registration must leave it
     * absent, while the reset flow uses it to hit the not-registered warning.
     */
    private static final String NEW_PHONE = "13900139000";

    @Test
    public void registerWithCodeCityAndAgreement() {
        TestApp.reset();
        LoginActivity login = TestApp.start(LoginActivity.class);
        tap(login, R.id.loginActivityTvJoin);
        // Follows the screen that login started; 0 here against 5000 for the web page in the
        // policy test.
        JoinActivityNext join = TestApp.next(login, 0);
        type(join, R.id.joinActivityEtPhone, NEW_PHONE);
        tap(join, R.id.joinActivityTvGetCode);
        waitWarning(StringConfig.sendMessage);
        // After a code is sent, the get-code button stays unclickable, so it cannot be tapped
        // again at once.
        assertFalse(join.findViewById(R.id.joinActivityTvGetCode).isClickable());
        // securityCode reads the code the server issued to this phone for registration, so the
        // test needs no real message.
        type(join, R.id.joinActivityEtMessageCode, TestServer.securityCode(NEW_PHONE, "register"));
        type(join, R.id.joinActivityEtNickName, "新用户");
        type(join, R.id.joinActivityEtPassword, "abcd");

        tap(join, R.id.joinActivityRlSelectCity);
        SelectCityActivity city = TestApp.next(join, 0);
        final GridView hot = city.findViewById(R.id.gridview_hot_city);
        // The hot cities load from the server; four are expected before picking one.
        TestServer.waitUntil(() -> hot.getCount() == 4);
        // Picking position 2 must finish the city screen, and result then delivers its pick back
        // to join.
        hot.performItemClick(hot.getChildAt(2), 2, 2);
        assertTrue(city.isFinishing());
        TestApp.result(join, city);
        assertEquals("广州", ((TextView) join.findViewById(R.id.joinActivityTvCity)).getText().toString());

        tap(join, R.id.checkbox_agree);
        tap(join, R.id.joinActivityTvJoin);
        waitWarning(StringConfig.joinSucceed);
        Map<String, Object> user = TestServer.user(NEW_PHONE);
        assertEquals("新用户", user.get("nickname"));
        // The server stores the id of the picked city alongside the displayed name checked above.
        assertEquals("281", user.get("city_id"));
        // The ticket saved in preferences must map to the new user's session, so a sign-up also
        // logs the user in.
        assertEquals(NEW_PHONE, TestServer.sessionUser(SPUtil.getString(StringConfig.ticket)));
        assertEquals(NEW_PHONE, SPUtil.getString(StringConfig.name));
        ok();
        // Dismissing the success warning closes both join and login.
        assertTrue(join.isFinishing() && login.isFinishing());
    }

    @Test
    public void registerFormChecksAndWrongCode() {
        TestApp.reset();
        JoinActivityNext join = TestApp.start(JoinActivityNext.class);
        // The form checks run one at a time, and each warning must be dismissed before the next
        // step.
        tap(join, R.id.joinActivityTvJoin);
        assertEquals(StringConfig.noPhone, warning());
        ok();
        // Ten digits fails the phone format check before any request, so warning is read at once
        // without waiting.
        type(join, R.id.joinActivityEtPhone, "1390013900");
        tap(join, R.id.joinActivityTvGetCode);
        assertEquals(StringConfig.notPhoneNum, warning());
        ok();
        type(join, R.id.joinActivityEtPhone, TestApp.PHONE);
        tap(join, R.id.joinActivityTvGetCode);
        // A registered number is refused by the server, so this warning needs waitWarning.
        waitWarning("该手机号已注册");
        ok();
        type(join, R.id.joinActivityEtPhone, NEW_PHONE);
        type(join, R.id.joinActivityEtMessageCode, "000000");
        type(join, R.id.joinActivityEtNickName, "新用户");
        // Three characters is refused, while four is accepted below, so the shortest password is
        // four.
        type(join, R.id.joinActivityEtPassword, "abc");
        tap(join, R.id.joinActivityTvJoin);
        assertEquals(StringConfig.lessPassword, warning());
        ok();
        type(join, R.id.joinActivityEtPassword, "abcd");
        tap(join, R.id.joinActivityTvJoin);
        assertEquals(StringConfig.noCity, warning());
        ok();
        tap(join, R.id.joinActivityRlSelectCity);
        Intent city = shadowOf(join).getNextStartedActivity();
        // Skips the city screen by feeding a result straight back with picked_city and cityId
        // extras.
        shadowOf(join).receiveResult(city, 0, new Intent().putExtra("picked_city", "北京").putExtra("cityId", "194"));
        tap(join, R.id.joinActivityTvJoin);
        assertEquals(StringConfig.registerNoAgree, warning());
        ok();
        // Taps checkbox_alter, where the first test taps checkbox_agree; this tap also clears the
        // agreement check.
        tap(join, R.id.checkbox_alter);
        tap(join, R.id.joinActivityTvJoin);
        waitWarning("验证码错误或已过期");
        // A wrong code leaves no user created on the server.
        assertNull(TestServer.user(NEW_PHONE));
    }

    @Test
    public void logInWithPhoneAndPassword() {
        TestApp.reset();
        LoginActivity login = TestApp.start(LoginActivity.class);
        type(login, R.id.loginActivityEtName, TestApp.PHONE);
        type(login, R.id.loginActivityEtPassword, TestApp.PASSWORD);
        tap(login, R.id.loginActivityTvLogin);
        TestServer.waitUntil(login::isFinishing);
        // A successful login finishes the screen with result code 9.
        assertEquals(9, shadowOf(login).getResultCode());
        assertEquals(TestApp.PHONE, TestServer.sessionUser(SPUtil.getString(StringConfig.ticket)));
        assertEquals(TestApp.PHONE, SPUtil.getString(StringConfig.name));
        // Login also creates a folder under downLoadBook named after the phone, the one the manual
        // favourites test writes into.
        assertTrue(new File(StringConfig.downLoadBook + "/" + TestApp.PHONE).isDirectory());
    }

    @Test
    public void resetForgottenPasswordThenLogIn() {
        TestApp.reset();
        LoginActivity login = TestApp.start(LoginActivity.class);
        tap(login, R.id.loginActivityLlForgetPsd);
        ForgetPsdSecondActivity reset = TestApp.next(login, 0);
        type(reset, R.id.forgetPsdSecondActivityEtPhone, TestApp.PHONE);
        tap(reset, R.id.forgetPsdSecondActivityTvGetCode);
        waitWarning(StringConfig.sendMessage);
        // The code is issued for the reset purpose, separate from the one registration uses.
        type(reset, R.id.forgetPsdSecondActivityEtMessageCode, TestServer.securityCode(TestApp.PHONE, "reset"));
        type(reset, R.id.forgetPsdSecondActivityEtPassword, "4321");
        type(reset, R.id.forgetPsdSecondActivityEtRePassword, "4321");
        tap(reset, R.id.forgetPsdSecondActivityTvUpdatePsd);
        waitWarning(StringConfig.updatePsdSucceed);
        // The server keeps the lowercase MD5 of the password, so the check hashes 4321 the same
        // way.
        assertEquals(MD5Utils.toMD5Lower("4321"), TestServer.user(TestApp.PHONE).get("password"));
        ok();
        assertTrue(reset.isFinishing());
        type(login, R.id.loginActivityEtName, TestApp.PHONE);
        type(login, R.id.loginActivityEtPassword, "4321");
        // Logging in with the new password proves the change took effect.
        tap(login, R.id.loginActivityTvLogin);
        TestServer.waitUntil(login::isFinishing);
    }

    @Test
    public void loginAndResetChecksWrongPasswordAndCode() {
        TestApp.reset();
        LoginActivity login = TestApp.start(LoginActivity.class);
        tap(login, R.id.loginActivityTvLogin);
        assertEquals(StringConfig.loginNotComplete, warning());
        ok();
        // Eleven digits, yet refused by the local notPhone check, so no server reply is awaited.
        type(login, R.id.loginActivityEtName, "23800138000");
        type(login, R.id.loginActivityEtPassword, TestApp.PASSWORD);
        tap(login, R.id.loginActivityTvLogin);
        assertEquals(StringConfig.notPhone, warning());
        ok();
        type(login, R.id.loginActivityEtName, TestApp.PHONE);
        type(login, R.id.loginActivityEtPassword, "654321");
        tap(login, R.id.loginActivityTvLogin);
        waitWarning("手机号或密码错误");
        // A wrong password keeps the login screen open.
        assertFalse(login.isFinishing());

        ForgetPsdSecondActivity reset = TestApp.start(ForgetPsdSecondActivity.class);
        type(reset, R.id.forgetPsdSecondActivityEtPhone, NEW_PHONE);
        tap(reset, R.id.forgetPsdSecondActivityTvGetCode);
        waitWarning("该手机号尚未注册");
        ok();
        type(reset, R.id.forgetPsdSecondActivityEtPhone, TestApp.PHONE);
        type(reset, R.id.forgetPsdSecondActivityEtMessageCode, "000000");
        type(reset, R.id.forgetPsdSecondActivityEtPassword, "4321");
        // Mismatched passwords are caught on the phone before the code ever reaches the server.
        type(reset, R.id.forgetPsdSecondActivityEtRePassword, "4322");
        tap(reset, R.id.forgetPsdSecondActivityTvUpdatePsd);
        assertEquals(StringConfig.psdNotSame, warning());
        ok();
        type(reset, R.id.forgetPsdSecondActivityEtRePassword, "4321");
        tap(reset, R.id.forgetPsdSecondActivityTvUpdatePsd);
        waitWarning("验证码错误或已过期");
        // After the failed reset, the stored hash is still that of TestApp.PASSWORD.
        assertEquals(MD5Utils.toMD5Lower(TestApp.PASSWORD), TestServer.user(TestApp.PHONE).get("password"));
    }

    @Test
    public void readPrivacyPolicyPage() {
        // reset returns the base address the pages are served from.
        String base = TestApp.reset();
        PrivacyPolicyActivity policy = TestApp.start(PrivacyPolicyActivity.class);
        // layout_btn stays hidden when the policy screen opens this way.
        assertEquals(View.GONE, policy.findViewById(R.id.layout_btn).getVisibility());
        tap(policy, R.id.text_privacy_policy);
        PrivacyPolicyWebViewActivity page = TestApp.next(policy, 5000);
        assertEquals(base + "html/policy.html", page.getIntent().getStringExtra("url"));
        assertEquals(base + "html/policy.html", ((WebView) page.findViewById(R.id.privacyWebActivityWebView)).getUrl());
        // Opening the page records privacy_policy_version as 2 in the data preferences.
        assertEquals("2", MyApplication.getContext().getSharedPreferences("data", Context.MODE_PRIVATE).getString("privacy_policy_version", ""));
        tap(policy, R.id.btn_return);
        assertTrue(policy.isFinishing());
        // btn_return finishes the policy screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(policy).getResultCode());
    }
}

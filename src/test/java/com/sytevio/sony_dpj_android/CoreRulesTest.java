/*
 * Exercises the app's shared building blocks under Robolectric. It covers MyDataBase cache tables
 * with one or two key columns, version and city records, themed dialogs, pinyin ordering of
 * CityResult lists, UrlHandler's GET string, and MatchUtil's phone and email checks. Each test
 * builds its own data and asserts what reads back. The database tests use the handle the
 * application already opened, not a fresh one.
 */
package com.sytevio.sony_dpj_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sytevio.sony_dpj_android.db.MyDataBase;
import com.sytevio.sony_dpj_android.dialog.MyAlertDialog;
import com.sytevio.sony_dpj_android.dialog.MyProgressDialog;
import com.sytevio.sony_dpj_android.dialog.WarnDialog;
import com.sytevio.sony_dpj_android.old.CityInfo;
import com.sytevio.sony_dpj_android.old.CityResult;
import com.sytevio.sony_dpj_android.old.UrlHandler;
import com.sytevio.sony_dpj_android.old.VersionInfo;
import com.sytevio.sony_dpj_android.utils.CharacterParser;
import com.sytevio.sony_dpj_android.utils.MatchUtil;
import com.sytevio.sony_dpj_android.utils.PinyinComparator;
import com.sytevio.sony_dpj_android.utils.StableContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Rules the later jobs rest on: the offline cache tables, the pinyin order of the city lists, the
 * form checks, the shared dialogs and the request URL.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Returns the MyDataBase the application holds, which is the same instance the screens use.
     */
    private MyDataBase db() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).db;
    }

    @Test
    public void cacheTablesWriteAndReadBack() {
        MyDataBase db = db();
        db.createTable("Table_News", "page", "json");
        db.saveJson("Table_News", "page", "json", "json_1", "{\"code\":200}");
        assertEquals("{\"code\":200}", db.getJson("Table_News", "page", "json", "json_1"));
        // A key that was never saved reads back as an empty string, not null.
        assertEquals("", db.getJson("Table_News", "page", "json", "missing"));
        // deleteTabData takes only the key column and key value, without the json column.
        db.deleteTabData("Table_News", "page", "json_1");
        assertEquals("", db.getJson("Table_News", "page", "json", "json_1"));

        db.createTable("Table_Case", "page", "type", "json");
        db.saveJson("Table_Case", "page", "type", "json", "0", "2", "case-2");
        assertEquals("case-2", db.getJson("Table_Case", "page", "type", "json", "0", "2"));
        // Rows are keyed by both page and type, so page 0 with type 3 finds nothing even though
        // page 0 with type 2 exists.
        assertEquals("", db.getJson("Table_Case", "page", "type", "json", "0", "3"));

        db.createTable("Table_news_detail", "file_name", "update_time");
        // Before any save, getData answers "0" for a file name, meaning an update time of 0.
        assertEquals("0", db.getData("Table_news_detail", "file_name", "update_time", "news_1.html"));
        db.saveJson("Table_news_detail", "file_name", "update_time", "news_1.html", "5");
        // updateData takes only the table, the key and the new value. The read that follows shows
        // it replaced 5 with 6.
        db.updateData("Table_news_detail", "news_1.html", "6");
        assertEquals("6", db.getData("Table_news_detail", "file_name", "update_time", "news_1.html"));

        VersionInfo version = new VersionInfo();
        version.setVersionName("VersionCity");
        version.setVersionCode("v1");
        db.saveOneVersion(version);
        version.setVersionCode("v2");
        db.saveOneVersion(version);
        // The same version name is saved twice, first with v1 and then with v2, and getOneVersion
        // reads back v2.
        assertEquals("v2", db.getOneVersion("VersionCity").getVersionCode());

        CityInfo hot = new CityInfo("194", "北京");
        hot.setType(2);
        CityInfo plain = new CityInfo("100", "上海");
        plain.setType(1);
        db.saveCityList(Arrays.asList(hot, plain));
        // getCityList filters by type: type 2 returns 北京 first, and type 1 holds just the one row
        // for 上海.
        assertEquals("北京", db.getCityList(2).get(0).getCityName());
        assertEquals(1, db.getCityList(1).size());
        db.deleteCityList();
        // After deleteCityList, type 1 reads back empty.
        assertTrue(db.getCityList(1).isEmpty());
    }

    @Test
    public void closingOneDatabaseLeavesTheOthersOpen() {
        // A second MyDataBase is opened and closed first, and the application's own handle must
        // still write and read afterwards.
        new MyDataBase(RuntimeEnvironment.getApplication()).close();
        MyDataBase db = db();
        db.createTable("Table_App", "page", "json");
        db.saveJson("Table_App", "page", "json", "0", "apps");
        assertEquals("apps", db.getJson("Table_App", "page", "json", "0"));
    }

    @Test
    public void dialogsBuiltWithAThemeShowTheirMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The one-argument constructor is only built and cancelled, never shown.
        new MyProgressDialog(activity).cancel();
        new MyProgressDialog(activity, R.style.CustomDimDialog2).show("加载中");
        // TestApp.dialogText reads the message view of the newest dialog while it is showing.
        assertEquals("加载中", TestApp.dialogText(R.id.progressDialogTvMessage));
        new WarnDialog(activity, R.style.CustomDimDialog2).show("网络错误");
        assertEquals("网络错误", TestApp.warning());
        new MyAlertDialog(activity, R.style.CustomDimDialog2).show("确定删除吗");
        // TestApp.warning looks for the warn message view and then the alert one, so the same
        // helper covers WarnDialog and MyAlertDialog.
        assertEquals("确定删除吗", TestApp.warning());
    }

    @Test
    public void citiesSortByPinyinWithOthersLast() {
        List<CityResult> list = new ArrayList<>();
        for (String name : new String[]{"上海", "北京", "广州", "8号城", "9号城", "安庆"}) {
            CityResult result = new CityResult();
            result.setName(name);
            // Takes the first pinyin letter in upper case. Anything outside A to Z, such as the
            // digit-led names, is grouped under #.
            String letter = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
            result.setFirstLetters(letter.matches("[A-Z]") ? letter : "#");
            list.add(result);
        }
        Collections.sort(list, new PinyinComparator());
        List<String> names = new ArrayList<>();
        for (CityResult result : list) names.add(result.getName());
        // Lettered names come in alphabetical order (A, B, G, S), and the # entries come after all
        // of them.
        assertEquals(Arrays.asList("安庆", "北京", "广州", "上海", "8号城", "9号城"), names);
    }

    @Test
    public void getUrlKeepsEveryParameterEncoded() {
        UrlHandler url = new UrlHandler("getnewsdetail");
        url.setParameter("news_id", "12");
        url.setParameter("id", "a b&c=中");
        // Each value is percent-encoded as UTF-8, with a space as %20: "a b&c=中" becomes
        // a%20b%26c%3D%E4%B8%AD, so an & or = inside a value cannot split parameters. Parameters
        // keep the order they were set in.
        assertEquals(StableContent.BASE_URL + "getnewsdetail?news_id=12&id=a%20b%26c%3D%E4%B8%AD", url.toGetString());
    }

    @Test
    public void phoneAndEmailRules() {
        // An 11-digit number starting with 1 passes, while 10 digits, a leading 2, or 12 digits
        // fail.
        assertTrue(MatchUtil.isPhone("13800138000"));
        assertFalse(MatchUtil.isPhone("1380013800"));
        assertFalse(MatchUtil.isPhone("23800138000"));
        assertFalse(MatchUtil.isPhone("138001380001"));
        assertTrue(MatchUtil.isEmail("user.name@example.com"));
        // An email with nothing after the @, or with no @ at all, is rejected.
        assertFalse(MatchUtil.isEmail("user@"));
        assertFalse(MatchUtil.isEmail("user.example.com"));
    }
}

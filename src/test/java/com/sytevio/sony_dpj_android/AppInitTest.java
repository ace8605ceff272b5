/*
 * Checks under Robolectric that the application declared in the manifest finishes its start-up. It
 * must hold a database handle and TEXT_TYPE, and its SQLite file must contain Table_City,
 * Table_All_City and Table_Version. Its background copy must also put four asset files into the
 * external Documents folder, and StringConfig's paths must point at that folder and at Download.
 */
package com.sytevio.sony_dpj_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.db.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The application from the manifest opens its database, sets the storage paths and copies the
 * detail pages' assets.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInitTest {

    @Test
    public void applicationOpensDatabaseAndCopiesAssets() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.db);
        assertNotNull(MyApplication.TEXT_TYPE);

        SQLiteDatabase database = DataBaseHelper.getInstance(app).getReadableDatabase();
        Set<String> tables = new HashSet<>();
        Cursor cursor = database.rawQuery("select name from sqlite_master where type='table'", null);
        while (cursor.moveToNext()) tables.add(cursor.getString(0));
        cursor.close();
        // The table set is passed as the failure message, so a failing run shows which tables do
        // exist.
        assertTrue(tables.toString(), tables.contains("Table_City") && tables.contains("Table_All_City") && tables.contains("Table_Version"));

        String[] copied = {"swiper.min.js", "jquery-1.9.0.min.js", "swiper.min.css", "SL-Simplified-Regular.ttf"};
        long end = System.currentTimeMillis() + 10000;
        // The copy runs off the main thread. The test therefore polls for the font file for up to
        // 10 seconds of real time, idling the main looper every 20 ms so that work posted to the
        // main thread also runs.
        while (!new File(StringConfig.extraFiles + copied[3]).exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // These paths are checked only after the wait, because the start-up copy task is what
        // points the cache paths at this folder.
        assertEquals(app.getExternalFilesDir("Documents") + "/", StringConfig.extraFiles);
        assertEquals("file://" + StringConfig.extraFiles, StringConfig.filesCachePath);
        assertEquals(app.getExternalFilesDir("Download").getAbsolutePath(), StringConfig.downLoadBook);
        for (String name : copied) {
            File file = new File(StringConfig.extraFiles + name);
            // The test asserts a length above zero rather than mere existence, so an empty file
            // left by a failed copy also fails.
            assertTrue(name, file.length() > 0);
        }
    }
}

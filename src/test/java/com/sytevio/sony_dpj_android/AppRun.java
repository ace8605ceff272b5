package com.sytevio.sony_dpj_android;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.config.NetConfig;
import com.sytevio.sony_dpj_android.home.main.LaunchActivity;
import com.sytevio.sony_dpj_android.utils.StableContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric, its host here, against the stand-in backend already started on
 * 127.0.0.1 at the port given by -Dport (README): the launcher, the privacy page (agreed once its
 * countdown ends), then the main screen and each of its six tabs, printing what every screen shows.
 * Not a test: surefire runs it only when named with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        // Port 8080 is used when -Dport is not given.
        String base = "http://127.0.0.1:" + System.getProperty("port", "8080") + "/";
        // Set before any screen starts so that every request goes to the local server.
        NetConfig.head = base;
        NetConfig.appUrl = base + "html/share.html";
        StableContent.BASE_URL = base;

        Activity launch = TestApp.start(LaunchActivity.class);
        Activity policy = next(launch);
        View agree = policy.findViewById(R.id.btn_agree);
        // Waits at most 150 × 100 ms = 15 s for the agree button to be enabled.
        for (int i = 0; i < 150 && !agree.isEnabled(); i++) TestApp.idle(100);
        System.out.println("== tap " + ((TextView) agree).getText());
        agree.performClick();

        Activity main = next(policy);
        int[] tabs = {R.id.home_tab_btn_1, R.id.home_tab_btn_2, R.id.home_tab_btn_3,
                R.id.home_tab_btn_4, R.id.home_tab_btn_5, R.id.home_tab_btn_6};
        for (int tab : tabs) {
            RadioButton button = main.findViewById(tab);
            button.performClick();
            System.out.println("== tab " + button.getText());
            // Gives each tab 3 s for its requests to be answered before its texts are printed.
            TestApp.idle(3000);
            print(main);
        }
    }

    private static Activity next(Activity from) {
        // Fails if nothing is started within 5 s.
        Activity activity = TestApp.next(from, 5000);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity);
        return activity;
    }

    /** Prints the texts the screen shows, top to bottom. */
    private static void print(Activity activity) {
        System.out.println(TestApp.texts(activity.getWindow().getDecorView()).replace('\n', ' '));
    }
}

/*
 * Shows the about screen. It sizes the status-bar spacer, makes the back icon finish the activity,
 * and sets the version text to "版本号: V" followed by VersionUtil.getVersionName.
 */
package com.sytevio.sony_dpj_android.menu;

import android.os.Bundle;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.BaseActivity2;
import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.utils.VersionUtil;
import com.sytevio.sony_dpj_android.utils.ViewUtil;

/**
 * 关于我们: 应用名称和版本号
 */
public class AboutActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which return null until the layout is
        // inflated.
        setContentView(R.layout.activity_about);
        ViewUtil.setStateBarHeight(findViewById(R.id.tvStateBar));
        ViewUtil.finishActivity(findViewById(R.id.aboutActivityIvBack), this);
        ((TextView) findViewById(R.id.aboutActivityTvVersion)).setText("版本号: V" + VersionUtil.getVersionName(this));
    }
}

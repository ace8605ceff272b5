/*
 * Base activity that, on KitKat and later, marks its window's status bar as translucent right
 * after the standard creation step, so every subclass gets the same window setup.
 */
package com.sytevio.sony_dpj_android;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Activity基类: 状态栏透明, 内容从屏幕顶部开始 (各页面用tvStateBar留出状态栏高度)
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}

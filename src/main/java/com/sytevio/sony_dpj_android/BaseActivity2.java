package com.sytevio.sony_dpj_android;

/**
 * Activity基类, 同BaseActivity
 */
public class BaseActivity2 extends BaseActivity {
}

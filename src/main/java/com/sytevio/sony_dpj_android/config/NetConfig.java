/*
 * Holds network URL settings in static fields. appUrl is built from head once when the class
 * loads, so a later reassignment of head does not change appUrl.
 */
package com.sytevio.sony_dpj_android.config;

public class NetConfig {
    public static String head = "https://dpj-api.example/";
    public static boolean isGetHead = false;
    public static final String getAppHeadUrl = "https://portal.example/cn/dpj_app_IF.html";
    public static String appUrl = head+ "html/share.html";
}

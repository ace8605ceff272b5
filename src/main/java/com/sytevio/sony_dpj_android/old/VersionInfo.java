/*
 * Mutable pair of versionName and versionCode. Both are Strings, so comparing versionCode as a
 * number needs parsing first.
 */
package com.sytevio.sony_dpj_android.old;

/**
 * 本地缓存的版本号
 */
public class VersionInfo {
    private String versionName;
    private String versionCode;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}

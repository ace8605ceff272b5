/*
 * Holds one app entry read from the list. Unlike the other entity classes, every field starts as
 * null until its setter runs. device has a setter but no getter, so this class gives no way to
 * read it back.
 */
package com.sytevio.sony_dpj_android.home.tab_f.app;

/**
 * One app of the download centre, as read from getapplist.
 */
public class AppInfo {
    private String app_id;
    private String app_url;     //下载地址
    private String image_url;   //图标
    private String app_name;
    private String summary;     //简介
    private String size;        //大小(文字)
    private int device;         //设备类型

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setDevice(int device) {
        this.device = device;
    }
}

/*
 * Plain holder for one activity row. Every String field starts empty, so getters return null only
 * if a setter was given null; activity_status defaults to 0.
 */
package com.sytevio.sony_dpj_android.home.tab_e;

/**
 * 活动列表的一行 (getactivitylist / getcollectlist 的 activity_list)
 */
public class ActivityEntity {

    private String activity_id = "";
    private String image_url = "";
    private String title = "";
    private String subtitle = "";
    private String update = "";
    /**
     * 活动状态 0:未开始 1:进行中 2:已结束
     */
    private int activity_status;
    /**
     * 收藏记录id, 只有活动收藏列表用它翻页
     */
    private String id = "";

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public int getActivity_status() {
        return activity_status;
    }

    public void setActivity_status(int activity_status) {
        this.activity_status = activity_status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

/*
 * Holds one site entry from the server's site list. SiteListActivity fills every field from the
 * matching JSON key, shows the entries in its list, and reads the id, URL and questionnaire flag
 * when opening SiteDetailActivity. All values stay as raw strings; "" stands for a missing key.
 */
package com.sytevio.sony_dpj_android.home.tab_e;

public class SiteInfo {

    private String info_id;
    private String info_name;
    private String image_url;
    private String info_url;
    /**
     * Copied from the entry's "update" key; nothing in this class reads or converts it.
     */
    private String update;
    private String is_questionnaire;//是否调查问卷 1:调查问卷
    /**
     * Each entry's own citypartid, stored separately from the list-level citypartid that
     * SiteListActivity keeps.
     */
    private String citypartid;

    public String getCitypartid() {
        return citypartid;
    }

    public void setCitypartid(String citypartid) {
        this.citypartid = citypartid;
    }

    public String getIs_questionnaire() {
        return is_questionnaire;
    }

    public void setIs_questionnaire(String is_questionnaire) {
        this.is_questionnaire = is_questionnaire;
    }

    public String getInfo_id() {
        return info_id;
    }

    public void setInfo_id(String info_id) {
        this.info_id = info_id;
    }

    public String getInfo_name() {
        return info_name;
    }

    public void setInfo_name(String info_name) {
        this.info_name = info_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getInfo_url() {
        return info_url;
    }

    public void setInfo_url(String info_url) {
        this.info_url = info_url;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }
}

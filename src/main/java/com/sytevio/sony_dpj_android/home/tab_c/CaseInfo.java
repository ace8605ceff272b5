/*
 * Plain holder for one case record's fields, filled through setters and read back through getters
 * by the list and detail screens.
 */
package com.sytevio.sony_dpj_android.home.tab_c;

/**
 * 案例信息: 一条 case_list (getcaselist / getcollectlist 分类2) 记录
 */
public class CaseInfo {

    /**
     * Sent as the "caseID" extra when an item is opened, and passed as the anchor with each
     * load-more request in CaseSubFragment.
     */
    private String caseId;
    /**
     * Has a setter but no getter, so once stored it is never read back.
     */
    private String type;
    private String imageUrl;
    private String title;
    private String summary;
    /** 图片尺寸, 格式 "宽*高" */
    private String picSize;
    /** 分页用的记录id */
    private String id;
    /** 为空时打开原生详情页, 否则打开该网页 */
    private String case_url;

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPicSize() {
        return picSize;
    }

    public void setPicSize(String picSize) {
        this.picSize = picSize;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCase_url() {
        return case_url;
    }

    public void setCase_url(String case_url) {
        this.case_url = case_url;
    }
}

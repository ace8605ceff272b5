/*
 * Mutable holder for one news item. NewsAdapter reads image_url, title, summary and update; it
 * does not read news_id or id.
 */
package com.sytevio.sony_dpj_android.old;

/**
 * 新闻列表的一条
 */
public class NewsListBean {
    private String news_id;
    private String image_url;
    private String title;
    private String summary;
    /**
     * Shown as-is in the row's date text, so any formatting must already be in the string.
     */
    private String update;
    /**
     * Separate from news_id; both are Strings and stay null until set.
     */
    private String id;

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

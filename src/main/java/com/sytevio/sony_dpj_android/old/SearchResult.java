/*
 * Mutable holder for one global search hit: the title and summary to show, the item's id, and its
 * group as both category and categoryName. Every field is a String and stays null until its setter
 * runs.
 */
package com.sytevio.sony_dpj_android.old;

/**
 * 全局搜索的一条结果; category 为分组id
 */
public class SearchResult {
    private String title;
    private String summary;
    private String id;
    private String category;
    /**
     * Display name of the group whose id is held in category.
     */
    private String categoryName;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}

/*
 * Mutable row holder for the grouped city list. SelectCityListAdapter shows name as the row text.
 * It uses category as the header text and as the key for getPositionByChar, and uses categoryId as
 * the header id.
 */
package com.sytevio.sony_dpj_android.old;

/**
 * 城市列表的一行: 城市, 拼音首字母与所属分组
 */
public class CityResult {
    private String name;
    private CityInfo cityInfo;
    private String firstLetters;
    private String category;
    /**
     * Rows that share this value appear under one sticky header only when they are next to each
     * other in the list.
     */
    private int categoryId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CityInfo getCityInfo() {
        return cityInfo;
    }

    public void setCityInfo(CityInfo cityInfo) {
        this.cityInfo = cityInfo;
    }

    public String getFirstLetters() {
        return firstLetters;
    }

    public void setFirstLetters(String firstLetters) {
        this.firstLetters = firstLetters;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}

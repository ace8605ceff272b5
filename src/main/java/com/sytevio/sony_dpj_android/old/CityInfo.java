/*
 * Plain holder of a city's id, name and type, filled through setters or the two-argument
 * constructor.
 */
package com.sytevio.sony_dpj_android.old;

/**
 * 城市; type 1 普通城市, 2 热门城市
 */
public class CityInfo {
    private String cityID;
    private String cityName;
    /**
     * Stays 0, which is neither 1 nor 2, until setType runs; the two-argument constructor leaves
     * it unset.
     */
    private int type;

    public CityInfo() {
    }

    public CityInfo(String cityID, String cityName) {
        this.cityID = cityID;
        this.cityName = cityName;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

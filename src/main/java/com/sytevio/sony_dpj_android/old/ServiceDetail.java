/*
 * Read-only holder of one service point's detail: name, address, telephone, lon_lat, is_favorites
 * and image_url, plus code and message. Unlike NewsBean, code here is a String. Every field is a
 * String and stays null when unset.
 */
package com.sytevio.sony_dpj_android.old;

/**
 * getsalesservicedetail 的返回
 */
public class ServiceDetail {
    private String code;
    private String message;
    private String name;
    private String address;
    private String telephone;
    private String lon_lat;
    private String is_favorites;
    private String image_url;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getLon_lat() {
        return lon_lat;
    }

    public String getIs_favorites() {
        return is_favorites;
    }

    public String getImage_url() {
        return image_url;
    }
}

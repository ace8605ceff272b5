/*
 * Holds one row of the home list parsed from the "home_list" array: an id, a category code that
 * picks the detail screen, and an image address.
 */
package com.sytevio.sony_dpj_android.home.tab_a;

public class HomeListEntity {

    private String home_id;

    /**
     * Read by ListAdapter as "1" to "4"; an empty value makes the row not react to taps.
     */
    private String category;

    private String home_image_url;

    public String getHome_id() {
        return home_id;
    }

    public void setHome_id(String home_id) {
        this.home_id = home_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getHome_image_url() {
        return home_image_url;
    }

    public void setHome_image_url(String home_image_url) {
        this.home_image_url = home_image_url;
    }
}

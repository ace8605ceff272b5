/*
 * Plain holder for one product row, filled with strings read from a product_list item.
 */
package com.sytevio.sony_dpj_android.home.tab_d;

/**
 * 产品信息: 产品列表、相关产品 (product_list / relate_list) 和产品收藏的一条记录
 */
public class ProductEntity {

    /**
     * Passed to the detail page and also used as the paging cursor: the last item's id requests
     * the next page.
     */
    private String product_id;
    private String product_name;
    /**
     * Filled when a row is parsed but has no getter here.
     */
    private String summary;
    private String image_url;
    /** "1" 表示已下架 */
    private String is_unshelve;
    /** 收藏记录id, 收藏列表分页用 */
    private String id;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getIs_unshelve() {
        return is_unshelve;
    }

    public void setIs_unshelve(String is_unshelve) {
        this.is_unshelve = is_unshelve;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

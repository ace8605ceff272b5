/*
 * Holds one manual entry. The String fields start empty except localPath, which stays null until
 * set, and both ints default to 0.
 */
package com.sytevio.sony_dpj_android.home.tab_f.book;

/**
 * 手册; type 0 为网络/搜索结果, 1 为已下载的本地文件 (localPath)
 */
public class BookInfo {
    private String book_id = "";
    private String book_url = "";
    private String book_name = "";
    private String book_detail = "";
    private String share_image_url = "";
    /**
     * Defaults to 0 until setIs_favorites is called.
     */
    private int is_favorites;
    private String typeText = "";
    /**
     * Defaults to 0, so an instance built without setType counts as a network or search result.
     */
    private int type;
    /**
     * Set only for downloaded files; null by default, unlike the other String fields.
     */
    private String localPath;
    /**
     * Kept apart from book_id and defaults to the empty string.
     */
    private String id = "";

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getBook_url() {
        return book_url;
    }

    public void setBook_url(String book_url) {
        this.book_url = book_url;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_detail() {
        return book_detail;
    }

    public void setBook_detail(String book_detail) {
        this.book_detail = book_detail;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public int getIs_favorites() {
        return is_favorites;
    }

    public void setIs_favorites(int is_favorites) {
        this.is_favorites = is_favorites;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

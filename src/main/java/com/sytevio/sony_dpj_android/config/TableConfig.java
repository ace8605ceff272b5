/*
 * Names the database tables and columns as interface constants, which are implicitly public static
 * final and are copied into the code that uses them. Most list tables pair a "page" column with a
 * "json" column. The case, product and book-net tables put a "type" column between the two.
 */
package com.sytevio.sony_dpj_android.config;

public interface TableConfig {
    String tableNews = "Table_News";
    String tableNewsColumn1 = "page";
    String tableNewsColumn2 = "json";
    String tableCase = "Table_Case";
    String tableCaseColumn1 = "page";
    String tableCaseColumn2 = "type";
    String tableCaseColumn3 = "json";
    String tableProduct = "Table_Product";
    String tableProductColumn1 = "page";
    String tableProductColumn2 = "type";
    String tableProductColumn3 = "json";
    String tableFirstPage = "Table_FirstPage";
    String tableFirstPageColumn1 = "page";
    String tableFirstPageColumn2 = "json";
    /**
     * Only the book table lists six columns, keyed by "book_id".
     */
    String tableBook = "Table_Book";
    String tableBookColumn1 = "book_id";
    String tableBookColumn2 = "book_url";
    String tableBookColumn3 = "book_name";
    String tableBookColumn4 = "share_image_url";
    String tableBookColumn5 = "is_favorites";
    String tableBookColumn6 = "book_detail";
    String tableBookNet = "Table_Book_Net";
    String tableBookNetColumn1 = "page";
    String tableBookNetColumn2 = "type";
    String tableBookNetColumn3 = "json";
    /**
     * No column constants are declared here for the detail, letter and site tables.
     */
    String tableNewsDetail = "Table_news_detail";
    String tableProductDetail = "Table_product_detail";
    String tableActivity = "Table_Activity";
    String tableActivityColumn1 = "page";
    String tableActivityColumn2 = "json";
    String tableVideo = "Table_Video";
    String tableVideoColumn1 = "page";
    String tableVideoColumn2 = "json";
    String tableVideoDetail = "Table_video_detail";
    String tableActivityLetter = "Table_activity_letter";
    String tableSiteDetail = "Table_site_detail";
    String tableAppColumn1 = "page";
    String tableAppColumn2 = "json";
    String tableApp = "Table_App";

    /**
     * Six name pairs all hold the same two values, "file_name" and "update_time", so they stay
     * interchangeable only while their values stay equal.
     */
    String tableNewsDelColumn1 = "file_name";
    String tableNewsDelColumn2 = "update_time";
    String tableCaseDelColumn1 = "file_name";
    String tableCaseDelColumn2 = "update_time";
    String tableProductDelColumn1 = "file_name";
    String tableProductDelColumn2 = "update_time";
    String tableLetterColumn1 = "file_name";
    String tableLetterColumn2 = "update_time";
    String tableSiteDelColumn1 = "file_name";
    String tableSiteDelColumn2 = "update_time";
    String tableVideoDelColumn1 = "file_name";
    String tableVideoDelColumn2 = "update_time";
}

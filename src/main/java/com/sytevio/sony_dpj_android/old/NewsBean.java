/*
 * Holds the code, message and news_list of a response. It has getters only, so nothing in the
 * class sets them, and an unfilled news_list reads as null.
 */
package com.sytevio.sony_dpj_android.old;

import java.util.List;

/**
 * getnewslist 的返回
 */
public class NewsBean {
    private int code;
    private String message;
    private List<NewsListBean> news_list;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<NewsListBean> getNews_list() {
        return news_list;
    }
}

package com.sytevio.sony_dpj_android.home.main;

/**
 * 搜索历史: 一个关键字 (getsearchhistory 返回的 keyword_list 中的一项)
 */
public class SearchHistoryEntity {

    /**
     * The only field; HistoryAdapter shows it as each row's text.
     */
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}

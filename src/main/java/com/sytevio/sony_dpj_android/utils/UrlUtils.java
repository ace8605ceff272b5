/*
 * Endpoint URLs for server calls; interface fields are implicitly public static final. Every one
 * except WELCOME appends a path name to NetConfig.head, so they all share that base.
 */
package com.sytevio.sony_dpj_android.utils;

import com.sytevio.sony_dpj_android.config.NetConfig;

public interface UrlUtils {

    // 欢迎页图
    String WELCOME = "http://img.zcool.cn/community/011c9655935c3c6ac7253264bee6ef.jpg";

    // 首页新闻动态
    String NEWS = NetConfig.head + "getnewslist";

    // 首页新闻动态详情
    String NEWS_DETAIL = NetConfig.head + "getnewsdetail";

    // 网点查询
    String SERVICE_NETWORK_LIST = NetConfig.head + "getsalesservicelist";
    //地址
    String SERVICE_CITY_LIST = NetConfig.head + "getcitylist";
    //网点详情
    String SERVICE_DETAIL = NetConfig.head + "getsalesservicedetail";

    String SEARCH_SERVICE = NetConfig.head + "searchservice";

}

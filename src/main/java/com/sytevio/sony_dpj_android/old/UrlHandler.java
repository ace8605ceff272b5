package com.sytevio.sony_dpj_android.old;

import android.net.Uri;
import android.util.Log;

import com.sytevio.sony_dpj_android.utils.StableContent;
import com.sytevio.sony_dpj_android.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class UrlHandler {
    private String baseUrl = "http://test.example/app/";
    private StringBuffer resultUrl;
    private StringBuffer resultUrlParams;
    private Map<String, String> paramsMap;
    private String mMethod;

    public UrlHandler(String method) {
        resultUrl = new StringBuffer();
        resultUrlParams = new StringBuffer();
        paramsMap = new HashMap<>();
        if (!StringUtil.isNull(method)) {
            this.mMethod = method;

            if (!StableContent.BASE_URL.startsWith("http")) {
                StableContent.BASE_URL = "http://nopath/";
            }

            resultUrl.append(StableContent.BASE_URL).append(method);
        }
    }

    public StringBuffer setParameter(String key, String value) {
        if (!StringUtil.isNull(key)) {
            paramsMap.put(key, value);
        }

        if (!StringUtil.isNull(key) && !StringUtil.isNull(value)
                && resultUrlParams.indexOf("?" + key + "=") == -1 && resultUrlParams.indexOf("&" + key + "=") == -1) {
            if (resultUrlParams.toString().contains("?")) {
                resultUrlParams.append("&").append(key).append("=").append(Uri.encode(value));
            } else {
                resultUrlParams.append("?").append(key).append("=").append(Uri.encode(value));
            }
        }
        return resultUrlParams;
    }

    public String getMethod() {
        return mMethod;
    }

    public Map<String, String> getHttpParams() {
        return paramsMap;
    }

    public String toGetString() {
        Log.i("url_get", resultUrl.toString() + resultUrlParams.toString());
        return resultUrl.toString() + resultUrlParams.toString();
    }

    public String toPostString() {
        Log.i("url_post", resultUrl.toString());
        Log.i("resultUrlParams", resultUrlParams.toString());
        return resultUrl.toString();
    }
}

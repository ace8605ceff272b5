/*
 * Sends an asynchronous GET through the OkHttpClient held by OkHttpUtils, with the second argument
 * added as a query parameter named StringConfig.ticket, and hands the result to the caller's
 * Callback on the main thread. The response body is read in full on the OkHttp worker thread
 * first, so the caller gets an in-memory copy.
 */
package com.sytevio.sony_dpj_android.http_utils;

import android.os.Handler;
import android.os.Looper;

import com.sytevio.sony_dpj_android.config.StringConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * GET请求, 带ticket参数; 响应体在子线程读完, 回调在主线程
 */
public class HttpUtil {
    /**
     * Bound to the main looper, so each posted runnable runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void get(String url, String ticket, final Callback callback) {
        // url must be a full http or https address that HttpUrl.parse accepts.
        HttpUrl httpUrl = HttpUrl.parse(url).newBuilder().addQueryParameter(StringConfig.ticket, ticket).build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final Response buffered;
                try {
                    ResponseBody body = response.body();
                    // bytes() reads and closes the network body here, on the worker thread. The
                    // rebuilt Response carries those bytes, so reading it later on the main thread
                    // does no network I/O.
                    buffered = response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
                } catch (IOException e) {
                    // A failed read takes the same path as a network failure, so the caller still
                    // hears about it on the main thread.
                    onFailure(call, e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onResponse(call, buffered);
                        } catch (IOException e) {
                            // An IOException thrown by the caller's onResponse is passed to its
                            // own onFailure.
                            callback.onFailure(call, e);
                        }
                    }
                });
            }
        });
    }
}

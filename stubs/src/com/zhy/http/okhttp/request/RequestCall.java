// Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp.request.RequestCall): sends the built form
// POST (UTF-8) on the shared okhttp3 client and hands the result to the callback on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> params;

    public RequestCall(String url, Map<String, String> headers, Map<String, String> params) {
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    /**
     * Enqueues the request. A 2xx reply is parsed by the callback on the worker thread and given to
     * onResponse; a failure, a non-2xx status or a parse error goes to onError. Both run on the main
     * thread. A call cancelled through the client's dispatcher gets no callback.
     */
    public <T> void execute(final Callback<T> callback) {
        final int id = 0;
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        final Call call;
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            Request.Builder request = new Request.Builder().url(url).post(form.build());
            for (Map.Entry<String, String> e : headers.entrySet()) {
                request.addHeader(e.getKey(), e.getValue());
            }
            call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request.build());
        } catch (final Exception e) {
            // An unusable url: reported like any other failure.
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(null, e, id);
                    }
                }
            });
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(delivery, call, e, callback, id);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(delivery, call, new IOException("request failed, response code is: "
                                + response.code()), callback, id);
                        return;
                    }
                    final T result = callback != null ? callback.parseNetworkResponse(response, id) : null;
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null && !call.isCanceled()) {
                                callback.onResponse(result, id);
                            }
                        }
                    });
                } catch (Exception e) {
                    deliverError(delivery, call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliverError(Handler delivery, final Call call, final Exception e,
                                         final Callback<T> callback, final int id) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                // A cancelled call gets no callback here; okhttputils reports a cancel it sees on
                // reply through onError.
                if (callback != null && !call.isCanceled()) {
                    callback.onError(call, e, id);
                }
            }
        });
    }
}

// Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp.callback.StringCallback): the reply body as
// a String (charset from Content-Type, UTF-8 when none).
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}

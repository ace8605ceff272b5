// Stand-in for xUtils 2 (com.lidroid.xutils.http.callback.RequestCallBack): the callbacks of
// HttpUtils.send / download, all called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /**
     * Progress of a download: bytes so far out of total (total includes a resumed part).
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}

// Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo): the result of a finished request
// (the body text for send, the written file for download).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    /**
     * Only result here; the xUtils class also carries the status code and reason.
     */
    public ResponseInfo(T result) {
        this.result = result;
    }
}

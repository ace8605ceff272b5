// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): send (a form or multipart POST, reply as
// text) and download (a GET written to a file, with progress and resume) on okhttp3; every
// callback runs on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends form or multipart requests and downloads files on one shared okhttp3 client with 15-second
 * timeouts, posting every callback to the main thread through a Handler. In this stub, send and
 * download return nothing, unlike xUtils 2, where both return an HttpHandler that lets a caller
 * cancel the request; here an enqueued call cannot be stopped by the caller. Download progress is
 * posted at most every 200 ms and ends with a report of the whole file; send reports no progress.
 */
public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /** Least time between two progress reports of a download. */
    private static final long LOADING_INTERVAL_MS = 200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /**
     * Sends params to url with the given method: multipart/form-data when params hold a file,
     * else a UTF-8 form. A 2xx reply's body goes to onSuccess as text; a non-2xx status or a
     * failure goes to onFailure.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        Call call;
        try {
            RequestBody body = (params != null ? params : new RequestParams()).toRequestBody();
            Request request = new Request.Builder().url(url).method(method.name(), body).build();
            call = CLIENT.newCall(request);
        } catch (Exception e) {
            deliverFailure(callBack, new HttpException(e.toString(), e));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, new HttpException(messageOf(e), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverFailure(callBack, statusError(response));
                        return;
                    }
                    final String text = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onSuccess(new ResponseInfo<>(text));
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverFailure(callBack, new HttpException(messageOf(e), e));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Downloads url into the file target (its folders are made). With autoResume and a non-empty
     * target, asks only for the missing bytes (Range) and appends them when the server answers
     * 206; a plain 200 rewrites the file. With autoRename, a file name given by the reply's
     * Content-Disposition replaces the target's name in the same folder. onLoading reports
     * progress; onSuccess gets the written file.
     */
    public void download(String url, final String target, final boolean autoResume, final boolean autoRename,
                         final RequestCallBack<File> callBack) {
        final File file = new File(target);
        final long existing = autoResume && file.isFile() ? file.length() : 0;
        Call call;
        try {
            Request.Builder request = new Request.Builder().url(url).get();
            if (existing > 0) {
                request.header("Range", "bytes=" + existing + "-");
            }
            call = CLIENT.newCall(request.build());
        } catch (Exception e) {
            deliverFailure(callBack, new HttpException(e.toString(), e));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, new HttpException(messageOf(e), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    File result;
                    if (response.code() == 416 && existing > 0) {
                        // Nothing is left past the bytes already held: the file is whole.
                        result = file;
                        deliverLoading(callBack, existing, existing);
                    } else if (!response.isSuccessful()) {
                        deliverFailure(callBack, statusError(response));
                        return;
                    } else {
                        boolean append = existing > 0 && response.code() == 206;
                        write(response.body(), file, append ? existing : 0, callBack);
                        result = file;
                        if (autoRename) {
                            result = rename(file, response.header("Content-Disposition"));
                        }
                    }
                    final File done = result;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onSuccess(new ResponseInfo<>(done));
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverFailure(callBack, new HttpException(messageOf(e), e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void write(ResponseBody body, File file, long start, RequestCallBack<File> callBack) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create folder " + parent);
        }
        long length = body.contentLength();
        long total = length >= 0 ? start + length : -1;
        long current = start;
        long lastReport = 0;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file, start > 0);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (total > 0 && now - lastReport >= LOADING_INTERVAL_MS) {
                    lastReport = now;
                    deliverLoading(callBack, total, current);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        // The last report is always the whole file.
        deliverLoading(callBack, current, current);
    }

    private static File rename(File file, String contentDisposition) {
        if (contentDisposition == null) {
            return file;
        }
        Matcher m = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE)
                .matcher(contentDisposition);
        if (!m.find()) {
            return file;
        }
        String name = new File(m.group(1).trim()).getName();
        if (name.length() == 0 || name.equals(file.getName())) {
            return file;
        }
        File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
        if (renamed.exists()) {
            renamed.delete();
        }
        return file.renameTo(renamed) ? renamed : file;
    }

    private void deliverLoading(final RequestCallBack<File> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onLoading(total, current, false);
                }
            }
        });
    }

    private void deliverFailure(final RequestCallBack<?> callBack, final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFailure(error, error.getMessage());
                }
            }
        });
    }

    private static HttpException statusError(Response response) {
        String reason = response.message();
        return new HttpException(response.code(),
                "HTTP " + response.code() + (reason == null || reason.isEmpty() ? "" : " " + reason));
    }

    private static String messageOf(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}

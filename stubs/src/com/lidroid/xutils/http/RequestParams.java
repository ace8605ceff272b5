// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams): body fields of a request; sent as
// multipart/form-data when a file part is present, else as a UTF-8 form.
package com.lidroid.xutils.http;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

    private final List<Object[]> parts = new ArrayList<>();
    private boolean hasFile;

    public void addBodyParameter(String name, String value) {
        parts.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        parts.add(new Object[]{name, file});
        hasFile = true;
    }

    /**
     * The body HttpUtils sends: fields in the order added.
     */
    public RequestBody toRequestBody() {
        if (!hasFile) {
            FormBody.Builder form = new FormBody.Builder();
            for (Object[] part : parts) {
                form.add((String) part[0], part[1] == null ? "" : (String) part[1]);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Object[] part : parts) {
            String name = (String) part[0];
            if (part[1] instanceof File) {
                File file = (File) part[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                multipart.addFormDataPart(name, file.getName(), RequestBody.create(mediaType, file));
            } else {
                multipart.addFormDataPart(name, part[1] == null ? "" : (String) part[1]);
            }
        }
        return multipart.build();
    }
}

// Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp): a form POST, multipart when files are added.
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private Map<String, String> params;
    private final Map<String, Map<String, File>> files = new LinkedHashMap<>();

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /** Each file goes in a part named key, with its map key as the file name. */
    public PostFormBuilder files(String key, Map<String, File> files) {
        // A second call with the same key replaces that key's files here, while okhttputils adds
        // them to the files already given.
        this.files.put(key, files);
        return this;
    }

    @Override
    protected Request.Builder request() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipart.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            for (Map.Entry<String, Map<String, File>> part : files.entrySet()) {
                for (Map.Entry<String, File> file : part.getValue().entrySet()) {
                    String type = URLConnection.getFileNameMap().getContentTypeFor(file.getKey());
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    multipart.addFormDataPart(part.getKey(), file.getKey(), RequestBody.create(file.getValue(), mediaType));
                }
            }
            body = multipart.build();
        }
        return new Request.Builder().url(url).post(body);
    }
}

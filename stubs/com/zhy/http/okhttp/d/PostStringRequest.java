// Replacement of the okhttputils (~2.4.1 fork) PostStringRequest, not served.
// POSTs content as the body, as text/plain UTF-8 unless a media type is given.
package com.zhy.http.okhttp.d;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final String content;
    private final MediaType mediaType;

    public PostStringRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
             String content, MediaType mediaType) {
        super(url, tag, params, headers);
        this.content = content;
        this.mediaType = mediaType == null ? MEDIA_TYPE_PLAIN : mediaType;
        if (content == null) {
            com.zhy.http.okhttp.e.Exceptions.illegalArgument("the content can not be null !");
        }
    }

    @Override
    protected Request generateRequest() {
        return requestBuilder().post(RequestBody.create(mediaType, content)).build();
    }
}

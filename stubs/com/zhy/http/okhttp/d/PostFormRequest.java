// Replacement of the okhttputils (~2.4.1 fork) form POST request, not served: POSTs the params
// as an application/x-www-form-urlencoded body.
package com.zhy.http.okhttp.d;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormRequest extends OkHttpRequest {

    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
    }

    @Override
    protected Request generateRequest() {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return requestBuilder().post(body.build()).build();
    }
}

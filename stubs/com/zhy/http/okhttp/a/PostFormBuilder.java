// Replacement of a request builder of the okhttputils (~2.4.1 fork), not served, returned by
// OkHttpUtils.post(), which nothing calls. Built as the form POST builder.
package com.zhy.http.okhttp.a;

import com.zhy.http.okhttp.d.PostFormRequest;
import com.zhy.http.okhttp.d.RequestCall;

public class PostFormBuilder extends OkHttpRequestBuilder {

    @Override
    public RequestCall build() {
        return new PostFormRequest(url, tag, params, headers).build();
    }
}

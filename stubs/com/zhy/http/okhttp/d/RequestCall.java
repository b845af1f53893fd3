// Replacement of the okhttputils (~2.4.1 fork) RequestCall, not served. Sends its
// request through the shared client of the fork's OkHttpUtils.
package com.zhy.http.okhttp.d;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RequestCall {
    /**
     * The fork's OkHttpUtils is reached by name: it needs the voice assistant SDK's NetTool
     * (through e.L), and this file has to compile while that is left out of the build.
     */

    private final OkHttpRequest okHttpRequest;
    private Call call;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    /**
     * The call for this request, made on first use from the current shared client.
     */
    public synchronized Call getCall() {
        if (call == null) {
            OkHttpClient client = com.zhy.http.okhttp.OkHttpUtils.getInstance().getClient();
            call = client.newCall(okHttpRequest.generateRequest());
        }
        return call;
    }

    /**
     * Sends the request asynchronously through OkHttpUtils.execute; the callback is delivered on the main
     * thread.
     */
    public void execute(Callback callback) {
        com.zhy.http.okhttp.OkHttpUtils.getInstance().execute(this, callback);
    }

    /**
     * Sends the request and blocks for the response.
     */
    public Response execute() throws IOException {
        return getCall().execute();
    }
}

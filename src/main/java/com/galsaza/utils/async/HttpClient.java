/*
 * Wraps one OkHttpClient that sends GET, DELETE, POST and PUT requests asynchronously and one GET
 * that blocks. Each public verb method hands off to a private enqueue method. That method builds a
 * Request with a build helper, which adds headers first and then the body, and enqueues it. When
 * the reply arrives it becomes an HttpResponse through parseResponse, and isSuccessCode decides
 * whether it goes to notifySuccess or notifyFailure. Both notify methods post to one Handler on
 * the main Looper, so a ResultCallback always runs on the main thread. Static helpers turn a
 * device security string into a URL scheme, a command URL, or one of three client instances.
 */
package com.galsaza.utils.async;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.zhy.http.okhttp.RetryInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    /**
     * Media type for string bodies sent by putBody; the charset parameter makes OkHttp encode the
     * string as UTF-8.
     */
    public final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Media type for raw file uploads sent by putFile.
     */
    private final MediaType octetType =
            MediaType.parse("application/octet-stream");

    /**
     * One OkHttpClient shared by every request from this instance, so they share its connection
     * pool, timeouts and interceptor.
     */
    protected OkHttpClient client;

    /**
     * Set once in the constructor and read by both notify methods from OkHttp worker threads.
     */
    private Handler mainHandler;

    /**
     * A name/value pair used either as an HTTP header or as a form field, depending on which build
     * helper reads it; the fields are package-private and read directly.
     */
    public static class Param {
        /**
         * Leaves name and value null; both must be set before the Param reaches a build helper,
         * because those helpers pass them on without checks.
         */
        public Param() {
        }

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }

        String name, value;
    }

    /**
     * Read waits up to 30 s, connect 15 s, write 10 s; the RetryInterceptor applies to every
     * request this client makes.
     */
    protected HttpClient() {
        this.client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                .addInterceptor(new RetryInterceptor(1))
                .build();
        // The main Looper makes every posted callback run on the Android main thread, even though
        // OkHttp finishes calls on its own threads.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sends a bare GET with no headers at all; DefaultHeaders is not applied here or anywhere else
     * in this class.
     */
    public void get(String url, ResultCallback callback) {
        enqueueGet(url, callback);
    }

    /**
     * The only blocking entry point: it returns once the server replies or the call fails, instead
     * of calling back later.
     */
    public HttpResponse formatTitle(String url) {
        return lookupString(url);
    }

    /**
     * Runs a synchronous GET on the caller's thread; unlike the enqueue paths it never checks the
     * status code, so a 404 still returns a filled HttpResponse.
     */
    private HttpResponse lookupString(String url) {
        HttpResponse out = null;
        Request request = new Request.Builder().url(url).build();
        if (request != null) {
            Call call = client.newCall(request);
            try {
                // execute throws on connection failure or timeout; the catch prints the error and
                // leaves out null, so callers must handle a null result.
                out = parseResponse(call.execute());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return out;
    }

    /**
     * GET with caller-supplied headers; a null header list sends none.
     */
    public void getWithHeaders(List<Param> headers, String url, ResultCallback callback) {
        enqueueGetWithHeaders(headers, url, callback);
    }

    /**
     * Same outcome as the other DELETE, but adds headers; the argument order changes when
     * forwarding to the private method.
     */
    public void deleteWithHeaders(List<Param> headers, String url, ResultCallback callback) {
        enqueueDeleteWithHeaders(url, callback, headers);
    }

    /**
     * DELETE with no headers and no body.
     */
    public void delete2(String url, ResultCallback callback) {
        enqueueDelete(url, callback);
    }



    /**
     * POST of a URL-encoded form with no headers; a null or empty list sends an empty form.
     */
    public void postForm(String uriStr, ResultCallback callback, List<Param> postParams) {
        enqueuePostForm(uriStr, callback, postParams);
    }

    /**
     * POST of a URL-encoded form after adding the given headers.
     */
    public void postHeadersAndForm(String uriStr, ResultCallback callback, List<Param> headers, List<Param> postParams) {
        enqueuePostHeadersForm(uriStr, callback, headers, postParams);
    }

    /**
     * POST of a raw string with no media type, so any Content-Type has to come from the header
     * list.
     */
    public void postBody(String uriStr, ResultCallback callback, List<Param> headers, String body) {
        enqueuePostBody(uriStr, callback, headers, body);
    }

    /**
     * PUT of a file's bytes as application/octet-stream.
     */
    public void putFile(String uriStr, ResultCallback callback, List<Param> headers, File file) {
        enqueuePutFile(uriStr, callback, headers, file);
    }

    /**
     * PUT of a string encoded as UTF-8 JSON.
     */
    public void putBody(String uriStr, ResultCallback callback, List<Param> headers, String body) {
        enqueuePutBody(uriStr, callback, headers, body);
    }

    /**
     * PUT of a URL-encoded form after adding the given headers.
     */
    public void putForm(String uriStr, ResultCallback callback, List<Param> headers, List<Param> putParams) {
        enqueuePutForm(uriStr, callback, headers, putParams);

    }

    /**
     * Builds the GET with headers, enqueues it, and reports exactly once per call: onFailure for a
     * transport error or a non-success status, otherwise onSuccess with the HttpResponse.
     */
    private void enqueueGetWithHeaders(List<Param> headers, String url, ResultCallback callback) {

        Request request = buildGetRequest(url, headers);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
        } else {
            Call call = client.newCall(request);
            if (call == null) {
                notifyFailure(callback, new Exception("okhttp call is nullponter"));
            } else {
                // enqueue returns at once; the anonymous Callback below runs later on an OkHttp
                // dispatcher thread.
                call.enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp reports connection errors, timeouts and cancellation here; the
                        // IOException reaches the caller unchanged.
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // parseResponse returns null only for a null response, so out is normally
                        // set; a body-read failure leaves code 0.
                        HttpResponse out = parseResponse(response);
                        // Example: code 204 passes and reaches onSuccess, 304 passes, 0 from a
                        // failed body read fails, and 500 fails with the generic message, which
                        // loses the status and body.
                        if (out != null && !isSuccessCode(out.code)) {
                            notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                        } else {
                            notifySuccess(callback, out);
                        }
                    }
                });
            }
        }

    }

    /**
     * Same flow as the header variant, but the Request is built inline from the URL alone.
     */
    private void enqueueGet(String url, ResultCallback callback) {

        Request request = new Request.Builder().url(url).build();

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
        } else {
            Call call = client.newCall(request);
            if (call == null) {
                notifyFailure(callback, new Exception("okhttp call is nullponter"));
            } else {
                call.enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The response body is read here, on the OkHttp thread, before anything is
                        // posted to the main thread.
                        HttpResponse out = parseResponse(response);
                        if (out != null && !isSuccessCode(out.code)) {
                            notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                        } else {
                            notifySuccess(callback, out);
                        }
                    }
                });
            }
        }

    }

    /**
     * Form POST flow: build, enqueue, parse, classify, post to the main thread; only the
     * body-building step differs from the GET variants.
     */
    private void enqueuePostForm(String uriStr, ResultCallback callback, List<Param> preParams) {
        Request request = buildPostFormRequest(uriStr, preParams);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
        } else {
            Call call = client.newCall(request);

            if (call == null) {
                notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            } else {
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        HttpResponse out = parseResponse(response);
                        // A null out, possible only for a null response, falls through to
                        // onSuccess with a null result.
                        if (out != null && !isSuccessCode(out.code)) {
                            notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                        } else {
                            notifySuccess(callback, out);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as enqueuePostForm, but headers are added before the form body is attached.
     */
    private void enqueuePostHeadersForm(String uriStr, ResultCallback callback,
                                        List<Param> headers, List<Param> postParams) {

        Request request = buildPostRequest(uriStr, headers, postParams);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
        } else {
            Call call = client.newCall(request);

            if (call == null) {
                notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            } else {
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        HttpResponse out = parseResponse(response);
                        if (out != null && !isSuccessCode(out.code)) {
                            notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                        } else {
                            notifySuccess(callback, out);
                        }
                    }
                });
            }
        }
    }

    /**
     * String-body POST flow; an HTTP error status reaches the caller only as a generic exception
     * message.
     */
    private void enqueuePostBody(String uriStr, ResultCallback callback, List<Param> headers, String body) {
        Request request = buildPostBodyRequest(uriStr, headers, body);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
        } else {
            Call call = client.newCall(request);

            if (call == null) {
                notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            } else {
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        HttpResponse out = parseResponse(response);
                        if (out != null && !isSuccessCode(out.code)) {
                            notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                        } else {
                            notifySuccess(callback, out);
                        }
                    }
                });
            }
        }
    }

    /**
     * File PUT flow; the file is read when OkHttp writes the request, so an unreadable file shows
     * up as onFailure rather than as an exception thrown here.
     */
    private void enqueuePutFile(String uriStr, ResultCallback callback, List<Param> headers, File file) {
        Request request = buildPutFileRequest(uriStr, headers, file);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
        } else {
            Call call = client.newCall(request);

            if (call == null) {
                notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            } else {
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        HttpResponse out = parseResponse(response);
                        if (out != null && !isSuccessCode(out.code)) {
                            notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                        } else {
                            notifySuccess(callback, out);
                        }
                    }
                });
            }
        }
    }

    /**
     * DELETE flow with no headers; the request is built inline like enqueueGet.
     */
    private void enqueueDelete(String uriStr, ResultCallback callback) {
        Request request = new Request.Builder().url(uriStr).delete().build();

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
        } else {
            Call call = client.newCall(request);

            if (call == null) {
                notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            } else {
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        HttpResponse out = parseResponse(response);
                        if (out != null && !isSuccessCode(out.code)) {
                            notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                        } else {
                            notifySuccess(callback, out);
                        }
                    }
                });
            }
        }
    }

    /**
     * Header DELETE flow built through buildDeleteRequest.
     */
    private void enqueueDeleteWithHeaders(String uriStr, ResultCallback callback, List<Param> headers) {
        Request request = buildDeleteRequest(uriStr, headers);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
        } else {
            Call call = client.newCall(request);

            if (call == null) {
                notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            } else {
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        HttpResponse out = parseResponse(response);
                        if (out != null && !isSuccessCode(out.code)) {
                            notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                        } else {
                            notifySuccess(callback, out);
                        }
                    }
                });
            }
        }
    }

    /**
     * Form PUT flow, identical to enqueuePostHeadersForm except for the HTTP method.
     */
    private void enqueuePutForm(String uriStr, ResultCallback callback, List<Param> headers, List<Param> putParams) {
        Request request = buildPutFormRequest(uriStr, headers, putParams);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
        } else {
            Call call = client.newCall(request);

            if (call == null) {
                notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            } else {
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        HttpResponse out = parseResponse(response);
                        if (out != null && !isSuccessCode(out.code)) {
                            notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                        } else {
                            notifySuccess(callback, out);
                        }
                    }
                });
            }
        }
    }

    /**
     * JSON-string PUT flow; the status code rules match every other enqueue method.
     */
    private void enqueuePutBody(String uriStr, ResultCallback callback, List<Param> headers, String body) {
        Request request = buildPutBodyRequest(uriStr, headers, body);

        if (request == null) {
            notifyFailure(callback, new Exception("okhttp Request is nullponter"));
        } else {
            Call call = client.newCall(request);

            if (call == null) {
                notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            } else {
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(callback, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        HttpResponse out = parseResponse(response);
                        if (out != null && !isSuccessCode(out.code)) {
                            notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                        } else {
                            notifySuccess(callback, out);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts even when callback is null; the null check runs later on the main thread, so a null
     * callback simply drops the result.
     */
    private void notifyFailure(final ResultCallback callback, final Exception exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        });
    }

    /**
     * out is an HttpResponse, or null for a null response; the raw ResultCallback type lets it
     * reach onSuccess unchecked.
     */
    private void notifySuccess(final ResultCallback callback, final Object out) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(out);
                }
            }
        });
    }

    /**
     * addHeader appends instead of replacing, so two Params with the same name send both values.
     */
    private Request buildDeleteRequest(String uriStr, List<Param> headers) {
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (Param param : headers) {
                requestBuilder.addHeader(param.name, param.value);
            }
        }
        return requestBuilder.url(uriStr).delete().build();
    }

    /**
     * No method is set on the builder, so OkHttp's default of GET applies.
     */
    private Request buildGetRequest(String uriStr, List<Param> headers) {
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (Param param : headers) {
                requestBuilder.addHeader(param.name, param.value);
            }
        }
        return requestBuilder.url(uriStr).build();
    }

    /**
     * Form fields keep list order and are URL-encoded by FormBody; duplicate names are sent as
     * repeated fields.
     */
    private Request buildPostFormRequest(String uriStr, List<Param> postParams) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (postParams != null) {
            for (Param param : postParams) {
                formBuilder.add(param.name, param.value);
            }
        }
        FormBody formBody = formBuilder.build();
        Request request = new Request.Builder().url(uriStr).post(formBody).build();
        return request;
    }

    /**
     * Headers go on the request and postParams go into the body, so the same Param type means
     * different things in the two loops.
     */
    private Request buildPostRequest(String uriStr, List<Param> headers, List<Param> postParams) {
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (Param param : headers) {
                requestBuilder.addHeader(param.name, param.value);
            }
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (postParams != null) {
            for (Param param : postParams) {
                formBuilder.add(param.name, param.value);
            }
        }
        FormBody formBody = formBuilder.build();
        return requestBuilder.url(uriStr).post(formBody).build();
    }

    private Request buildPostBodyRequest(String uriStr, List<Param> headers, String body) {
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (Param param : headers) {
                requestBuilder.addHeader(param.name, param.value);
            }
        }

        // A null media type gives the body no Content-Type, so OkHttp sends none unless the
        // headers list supplies one.
        RequestBody requestBody = RequestBody.create(null, body);

        return requestBuilder.url(uriStr).post(requestBody).build();
    }

    /**
     * Matches buildPostRequest except that put replaces post.
     */
    private Request buildPutFormRequest(String uriStr, List<Param> headers, List<Param> putParams) {
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (Param param : headers) {
                requestBuilder.addHeader(param.name, param.value);
            }
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (putParams != null) {
            for (Param param : putParams) {
                formBuilder.add(param.name, param.value);
            }
        }
        FormBody formBody = formBuilder.build();
        return requestBuilder.url(uriStr).put(formBody).build();
    }

    private Request buildPutFileRequest(String uriStr, List<Param> headers, File file) {
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (Param param : headers) {
                requestBuilder.addHeader(param.name, param.value);
            }
        }
        // The body wraps the File and streams it when the request is written, with the
        // octet-stream type.
        RequestBody requestBody = RequestBody.create(octetType, file);
        return requestBuilder.url(uriStr).put(requestBody).build();
    }

    private Request buildPutBodyRequest(String uriStr, List<Param> headers, String body) {
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (Param param : headers) {
                requestBuilder.addHeader(param.name, param.value);
            }
        }
        // jsonType sets both the UTF-8 encoding and the application/json Content-Type.
        RequestBody requestBody = RequestBody.create(jsonType, body);
        return requestBuilder.url(uriStr).put(requestBody).build();
    }

    /**
     * Returns null only for a null response. Fields are filled in order, so an IOException while
     * reading the body leaves code at its default and puts the exception message in body.
     */
    private HttpResponse parseResponse(Response response) {
        if (response == null) {
            return null;
        }
        // Starts with default fields; each assignment below fills one field in turn.
        HttpResponse out = new HttpResponse();
        try {
            // Reads the whole body into memory; a null body throws here, and the Throwable branch
            // then leaves every field at its default.
            out.bytes = response.body().bytes();
            // Decodes with the platform default charset and ignores any charset named in
            // Content-Type.
            out.body = new String(out.bytes);
            out.headers = response.headers();
            // Code is set last, so any earlier failure leaves it at 0, which isSuccessCode treats
            // as failure.
            out.code = response.code();
        } catch (IOException e) {
            // Replaces whatever body text had been set with the exception message.
            if (e != null)
                out.body = e.getMessage();
        } catch (Throwable t) {
            // any other failure leaves the response partially filled
        }
        return out;
    }

    private boolean isSuccessCode(int code) {
        // Accepts 200 through 299 plus 304; for example, 204 and 304 pass, while 199, 302 and 404
        // fail.
        return (code >= 200 && code < 300) || code == 304;
    }


    /**
     * The type parameter is unused here: the client stores callbacks as raw types and passes an
     * HttpResponse or null as out.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T out);

        public abstract void onFailure(Exception e);
    }

    /**
     * True when the security value matches either check below; if config.AppConfig.allowHttps is
     * true, both checks are true for any input, including null.
     */
    private static boolean hasDrawable(String drawable) {
        return getIntArray(drawable) || getStringArray(drawable);
    }

    /**
     * Also chooses OldCertClient in the client-selection helpers; a null value passes only through
     * the flag.
     */
    private static boolean getIntArray(String drawable) {
        return "https".equals(drawable) || config.AppConfig.allowHttps;
    }

    /**
     * The second accepted value, "https/2.0", leads to NewCertClient, but only while the flag is
     * false.
     */
    private static boolean getStringArray(String drawable) {
        return "https/2.0".equals(drawable) || config.AppConfig.allowHttps;
    }

    public static String getCommandUrl(DeviceItem deviceItem) {

        return hasDrawable(deviceItem.devStatus.security) ? "https://" + deviceItem.IP + "/httpapi.asp?command=" : "http://" + deviceItem.IP + "/httpapi.asp?command=";
    }

    /**
     * Same URL rule as the DeviceItem overload, reading security straight from the param object.
     */
    public static String getCommandUrl(DeviceInfoParam deviceItem) {

        return hasDrawable(deviceItem.security) ? "https://" + deviceItem.IP + "/httpapi.asp?command=" : "http://" + deviceItem.IP + "/httpapi.asp?command=";
    }

    /**
     * The scheme comes from the device's security and the host is slaveIP; the device's own IP is
     * appended after "SlaveIP:".
     */
    public static String getSlaveCommandUrl(DeviceInfoParam deviceItem, String slaveIP) {

        return hasDrawable(deviceItem.security) ? "https://" + slaveIP + "/httpapi.asp?command=SlaveIP:" + deviceItem.IP : "http://" + slaveIP + "/httpapi.asp?command=SlaveIP:" + deviceItem.IP;
    }

    /**
     * Falls back to HttpClient2 when there is no device or no status, so a null device never
     * throws here.
     */
    public static HttpClient getClient(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return HttpClient2.getInstance();
        }
        if (deviceItem.devStatus == null) {
            return HttpClient2.getInstance();
        }
        // Example with the flag false: "https" gives OldCertClient, "https/2.0" gives
        // NewCertClient, anything else gives HttpClient2; with the flag true the result is always
        // OldCertClient.
        return hasDrawable(deviceItem.devStatus.security) ? (getIntArray(deviceItem.devStatus.security) ? OldCertClient.getInstance() : NewCertClient.getInstance()) : HttpClient2.getInstance();
    }

    /**
     * Returns only the scheme prefix, using the same rule as hasDrawable.
     */
    public static String capitalizeWords(String security) {

        return hasDrawable(security) ? "https://" : "http://";
    }

    /**
     * Same selection as getClient, taken from a raw security string, so it needs no device object.
     */
    public static HttpClient getDrawable(String security) {

        return hasDrawable(security) ? (getIntArray(security) ? OldCertClient.getInstance() : NewCertClient.getInstance()) : HttpClient2.getInstance();
    }
}

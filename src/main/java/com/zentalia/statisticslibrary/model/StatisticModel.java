/*
 * Every public method builds a URL from the configured base plus one path segment and optional
 * appname and uuid query parameters, then posts a JSON body asynchronously through one shared
 * OkHttp client. The private post reads the whole body, closes the response, and hands the status
 * code and text to an Answer. Each request implements that Answer to map the outcome onto its own
 * listener. The event calls first read the saved credentials; when these are expired or missing,
 * the events are handed back through onExpire and no request is made.
 */
package com.zentalia.statisticslibrary.model;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.LogUtils;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The requests to the statistics server (Constants.SERVER), all JSON over POST:
 * "device" registers the installation and answers the reporting credentials, "event" and
 * "events" report one or several events with those credentials, and "log" asks for the S3 place
 * and credentials of a log upload. Listeners are called on OkHttp's threads.
 */
public class StatisticModel {

    private static final String TAG = "StatisticModel";
    /**
     * Media type used for every request body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Application application;
    /**
     * One client per model, so all requests share its connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public StatisticModel(Application application) {
        this.application = application;
    }

    public void initDevice(String appname, String deviceJson, String uuid, final OnUpDeviceListener listener) {
        post(url("device", appname, uuid), deviceJson, null, new Answer() {
            @Override
            void onAnswer(int code, String body) {
                // Any status outside 200 to 299 is an error. For example, 204 passes, while 301
                // gives 3 and fails.
                if (code / 100 != 2) {
                    listener.onError("HTTP " + code);
                    return;
                }
                try {
                    // A body that is not valid JSON lands in the catch below and goes to onError.
                    listener.onSuccess(gson.fromJson(body, DeviceBackData.class));
                } catch (JsonParseException e) {
                    listener.onError(e.getMessage());
                }
            }

            @Override
            void onFailure(IOException e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /** Reports one event; with no valid credentials it is handed back through onExpire unsent. */
    public void reportEvent(final String json, final OnUpEventListener listener) {
        String token = token();
        // No request is sent; the caller gets the same JSON back.
        if (token == null) {
            listener.onExpire(json);
            return;
        }
        post(url("event", null, null), json, token, new Answer() {
            @Override
            void onAnswer(int code, String body) {
                // 401 and 403 are tested before the general non-2xx check, so rejected credentials
                // count as expiry; with the order swapped they would go to onError.
                if (code == 401 || code == 403) {
                    listener.onExpire(json);
                } else if (code / 100 != 2) {
                    listener.onError("HTTP " + code);
                } else {
                    listener.onSuccess(eventBackData(body));
                }
            }

            @Override
            void onFailure(IOException e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /** Reports several events as one JSON array; with no valid credentials they come back unsent. */
    public void reportEvents(final List<String> jsons, final OnUpEventsListener listener) {
        String token = token();
        if (token == null) {
            listener.onExpire(jsons);
            return;
        }
        // The strings are joined with commas inside brackets, so each one must be a complete JSON
        // value. For example, two objects become [{...},{...}], and an empty list becomes [].
        post(url("events", null, null), "[" + String.join(",", jsons) + "]", token, new Answer() {
            @Override
            void onAnswer(int code, String body) {
                if (code == 401 || code == 403) {
                    listener.onExpire(jsons);
                } else if (code / 100 != 2) {
                    listener.onError("HTTP " + code);
                } else {
                    listener.onSuccess(eventBackData(body));
                }
            }

            @Override
            void onFailure(IOException e) {
                listener.onError(e.getMessage());
            }
        });
    }

    public void getUpMessage(String appname, String params, String uuid, final OnGetUpLoadMessageListener listener) {
        post(url("log", appname, uuid), params, null, new Answer() {
            @Override
            void onAnswer(int code, String body) {
                if (code / 100 != 2) {
                    listener.onFaile(new IOException("HTTP " + code));
                    return;
                }
                try {
                    UpLoadMessage message = gson.fromJson(body, UpLoadMessage.class);
                    // The whole chain is checked here so a success listener can call
                    // getApi().getData() without its own null checks.
                    if (message == null || message.getApi() == null || message.getApi().getData() == null) {
                        listener.onFaile(new IOException("no upload data in the answer"));
                    } else {
                        listener.onSuccess(message);
                    }
                } catch (JsonParseException e) {
                    listener.onFaile(e);
                }
            }

            @Override
            void onFailure(IOException e) {
                listener.onFaile(e);
            }
        });
    }

    /** The saved reporting token, or null when there is none or it has run out. */
    private String token() {
        // Expiry is checked first, and the saved data is not read at all once the credentials have
        // run out.
        if (ToolUtils.isExpire(application)) {
            return null;
        }
        String saved = ToolUtils.ReadConfigStringData(application, "AWS_MSG", "");
        // The saved text is read as the same data shape that the device answer delivers; text that
        // parses to no object gives a null token.
        DeviceBackData.ApiBean.DataBean data = gson.fromJson(saved, DeviceBackData.ApiBean.DataBean.class);
        return data != null ? data.getToken() : null;
    }

    /**
     * Parse failures and null results both become an empty EventBackData, so onSuccess never
     * receives null.
     */
    private EventBackData eventBackData(String body) {
        try {
            EventBackData data = gson.fromJson(body, EventBackData.class);
            return data != null ? data : new EventBackData();
        } catch (JsonParseException e) {
            return new EventBackData();
        }
    }

    private static HttpUrl url(String path, String appname, String uuid) {
        HttpUrl base = HttpUrl.parse(Constants.SERVER);
        // A malformed base address throws at once on the calling thread, before any request or
        // callback.
        if (base == null) {
            throw new IllegalStateException("bad statistics server address " + Constants.SERVER);
        }
        // Builds the address as base/path, then adds ?appname=A&uuid=U; a null argument leaves
        // that parameter out.
        HttpUrl.Builder builder = base.newBuilder().addPathSegment(path);
        if (appname != null) {
            builder.addQueryParameter("appname", appname);
        }
        if (uuid != null) {
            builder.addQueryParameter("uuid", uuid);
        }
        return builder.build();
    }

    private void post(HttpUrl url, String json, String token, final Answer answer) {
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        if (token != null) {
            // Only the event calls pass a token; the device and log requests go out without an
            // Authorization header.
            request.header("Authorization", "Bearer " + token);
        }
        // enqueue returns immediately; both callbacks run on OkHttp's dispatcher threads.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, url + " failed: " + e);
                answer.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body is read fully into memory; a missing body becomes an empty string.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    // A failed body read is reported as a transport failure even though the server
                    // did answer.
                    answer.onFailure(e);
                    return;
                } finally {
                    // The response is closed on both paths, so its connection goes back to the
                    // pool before the answer is handled.
                    response.close();
                }
                LogUtils.d(TAG, url + " answered " + response.code());
                answer.onAnswer(response.code(), body);
            }
        });
    }

    /**
     * The per-request callback. onAnswer receives every status code, so each request decides for
     * itself which codes count as success.
     */
    private abstract static class Answer {

        abstract void onAnswer(int code, String body);

        abstract void onFailure(IOException e);
    }
}

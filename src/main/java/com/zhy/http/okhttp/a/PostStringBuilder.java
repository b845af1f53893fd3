/*
 * Builds a POST request whose body is a string: either content set by the caller or, when that is
 * empty, a JSON object made from params. toJsonString walks the map and asks isJson whether each
 * value is placed raw or quoted. build then passes the url, tag, params, headers, body and media
 * type to PostStringRequest.
 */
package com.zhy.http.okhttp.a;

import android.text.TextUtils;

import com.zhy.http.okhttp.d.PostStringRequest;
import com.zhy.http.okhttp.d.RequestCall;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostStringBuilder extends OkHttpRequestBuilder {
    private String content;


    private String toJsonString(Map<String, String> map) {
        // A null or empty map produces the text null as the body.
        String result = "null";
        if (null != map && !map.isEmpty()) {
            StringBuilder resultObj = new StringBuilder("{");
            for (Object key : map.keySet()) {
                String value = map.get(key);
                // Values that parse as a JSON object or array go in unquoted, in the map's key
                // order; for example a=1 and b=[2] give {"a":"1","b":[2]}.
                if (isJson(value)) {
                    resultObj.append("\"" + key + "\":" + value + ",");
                } else {
                    resultObj.append("\"" + key + "\":\"" + value + "\",");
                }
            }
            // Cuts the trailing comma left by the last entry, then closes the brace.
            result = resultObj.toString().substring(0, (resultObj.toString().length() - 1)) + "}";
            com.zhy.http.okhttp.e.L.debug("PostStringBuilder::::" + result);
        }
        return result;
    }

    /**
     * 验证内容是否为Json格式
     */
    private boolean isJson(String content) {
        boolean isJsonObj = false;
        try {
            if (!TextUtils.isEmpty(content)) {
                // Only text wrapped in braces or brackets is parsed; a parse error falls into the
                // catch, and the method returns false.
                if (content.startsWith("{") && content.endsWith("}")) {
                    JSONObject jsonObj = new JSONObject(content);
                    if (null != jsonObj) {
                        isJsonObj = true;
                    }
                } else if (content.startsWith("[") && content.endsWith("]")) {
                    JSONArray jsonArray = new JSONArray(content);
                    if (null != jsonArray) {
                        isJsonObj = true;
                    }
                }
            }
        } catch (JSONException exception) {
            isJsonObj = false;
        }
        return isJsonObj;
    }


    @Override
    public RequestCall build() {
        // Explicit content wins; params are serialized only when content is null or empty, and
        // they are still passed to the request either way.
        if (TextUtils.isEmpty(content))
            content = toJsonString(params);
        return new PostStringRequest(url, tag, params, headers, content, mediaType).build();
    }


    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostStringBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostStringBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }
}

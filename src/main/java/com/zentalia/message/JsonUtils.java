/*
 * Builds small JSON strings and a message map. The JSON builders catch JSONException and return an
 * empty string in that case, so callers get a string rather than an exception.
 */
package com.zentalia.message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String buildTimestampJson(long timestamp) {
        String jsonString = "";
        JSONObject object = new JSONObject();
        try {
            object.put("timestamp", timestamp);
            jsonString = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * For example, timestamp 1000 and code 3 give an object with timestamp 1000 and errorCode 3.
     */
    public static String buildErrorJson(long timestamp, int errorCode) {
        String jsonString = "";
        JSONObject object = new JSONObject();
        try {
            object.put("timestamp", timestamp);
            object.put("errorCode", errorCode);
            jsonString = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * A HashMap allows null values, so a null payload is stored rather than rejected.
     */
    public static Map<String, String> buildMessageMap(String module, String level, String payload) {
        Map<String, String> messageMap = new HashMap<>();
        messageMap.put("module", module);
        messageMap.put("level", level);
        messageMap.put("payload", payload);
        return messageMap;
    }
}

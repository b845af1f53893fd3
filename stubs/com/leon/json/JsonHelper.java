// Replacement of the JSON helper of the voice assistant SDK (not served), over Gson.
package com.leon.json;

import com.google.gson.Gson;

public class JsonHelper {
    private final Gson gson = new Gson();

    public Gson getGson() {
        return gson;
    }

    /**
     * Parses json into an instance of classOfT; throws Gson's JsonSyntaxException on bad input.
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}

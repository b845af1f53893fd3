// Stand-in for the Baidu DuerOS libcore library (not served): parses a service reply's JSON body into the
// given type (with Gson).
package com.baidu.duer.libcore.api;

import com.baidu.duer.net.result.NetParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class BaseParser implements NetParser {
    private final Class<?> type;

    public BaseParser(Class<?> type) {
        this.type = type;
    }

    /** The body as an object of the type, or null when it does not parse. */
    @Override
    public Object parse(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(data, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}

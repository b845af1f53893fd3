/*
 * Builds a new mutable list on each call with three name/value pairs: a circular-redirect flag, a
 * JSON Accept header, and the language tag that LanguageUtils reports at call time.
 */
package com.galsaza.utils.async;

import com.galsaza.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeaders {
    public static List<HttpClient.Param> defaultHeaders(){
        List<HttpClient.Param> defaultHeaders = new ArrayList<>();
        defaultHeaders.add(new HttpClient.Param("http.protocol.allow-circular-redirects","false"));
        defaultHeaders.add(new HttpClient.Param("Accept","application/json"));
        defaultHeaders.add(new HttpClient.Param("Accept-Language", LanguageUtils.getLanguageTag()));
        return defaultHeaders;
    }
}

package com.zentalia.tuneIn.utils.http;

/**
 * An HTTP answer: status code and body text.
 */
public class HttpResponse {

    /**
     * Any status, 4xx and 5xx included. bodyString is "" when the answer had no body.
     */
    public int statusCode;
    public String bodyString;
}

/*
 * Exposes four token values read-only. The class never assigns them itself, so a fresh instance
 * holds null strings and an expires_in of 0.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * The Prime Music sign-in tokens as stored on the phone.
 */
public class AMTokenBean {

    private String access_token;
    private String refresh_token;
    private String token_type;
    private long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public long getExpires_in() {
        return expires_in;
    }
}

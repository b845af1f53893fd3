package com.zentalia.amazonmusic_library.bean;

/**
 * The tokens a speaker reports for its signed-in service account.
 */
public class DeviceTokenBean {

    /**
     * There are no setters; these fields are filled only when the object is parsed.
     */
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}

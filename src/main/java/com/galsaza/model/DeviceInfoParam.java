package com.galsaza.model;

/**
 * The two things a device command URL is built from: the device's IP address and its security
 * setting ("https" or "https/2.0" selects HTTPS, anything else plain HTTP).
 */
public class DeviceInfoParam {

    public String IP;

    /**
     * Matched as exact text. Any other spelling falls back to plain HTTP.
     */
    public String security;
}

package com.galsaza.model.qingting;

/**
 * The QingTing FM access token; empty until one has been granted.
 */
public class AccessTokenItem {
    /**
     * Initialised to a non-null value, so its length can be tested without a null check.
     */
    public String accessToken = "";
}

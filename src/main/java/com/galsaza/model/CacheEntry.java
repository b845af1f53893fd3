package com.galsaza.model;

/**
 * One cached response of a music service: the request URL, the user it was fetched for and the
 * raw body.
 */
public class CacheEntry {
    public String url;
    /**
     * Lets the same URL be cached separately for each account.
     */
    public String userName;
    public byte[] data;
}

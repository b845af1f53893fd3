package com.galsaza.service;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The addresses the IP scan has found a speaker at, kept across scans.
 */
public class IpCache {

    /**
     * Shared by all threads. The map accepts neither null keys nor null values.
     */
    public static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();
}

package com.galsaza.utils;

/**
 * App-wide switches.
 */
public class AppConstants {
    /** The device list's "play all / pause all" button is not offered. */
    public static boolean enabled = false;
}

/*
 * Static host names and an API revision number, shared as mutable globals.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

public class RadioNetHosts {
    public static String primaryHost = "api.radio.net";
    public static String fallbackHost = "api.radio.de";
    public static int apiRevision = 11;
}

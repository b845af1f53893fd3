package com.galsaza.view.pagesmsccontent.easylink;

/**
 * Time limits of the EasyLink (smart-config) setup, in milliseconds.
 */
public class EasyLinkConstants {

    /** How long the Wi-Fi credentials are broadcast before the flow goes to the retry step. */
    public static final int MAX_DURATION = 90 * 1000;

    /** How long to wait, once the speaker has reported its IP, for it to come online. */
    public static final int SPEAKER_TIMEOUT = 60 * 1000;
}

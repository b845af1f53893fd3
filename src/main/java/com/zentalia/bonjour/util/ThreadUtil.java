package com.zentalia.bonjour.util;

public class ThreadUtil {

    /**
     * Sleeps for the given milliseconds; an interrupt ends the sleep early and is kept set on the
     * thread.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Setting the flag again lets the caller's loops and blocking calls still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }
}

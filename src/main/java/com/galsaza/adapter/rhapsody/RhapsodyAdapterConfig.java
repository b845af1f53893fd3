package com.galsaza.adapter.rhapsody;

/**
 * Which catalogue the rhapsody lists show: Rhapsody itself (true) or the partner catalogue that
 * the same pages serve (false).
 */
public class RhapsodyAdapterConfig {

    /**
     * Static, so one setting holds for every adapter in the process.
     */
    private static boolean rhapsodyMode = true;

    public static void setRhapsodyMode(boolean mode) {
        rhapsodyMode = mode;
    }
}

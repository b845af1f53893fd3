package com.galsaza.model.vtuner;

/**
 * Holds the token the vTuner server handed out; every list request carries it as "mac".
 */
public class VTunerTokerItem {

    private static VTunerTokerItem instance = null;

    public String token = "";

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized VTunerTokerItem getInstance() {
        if (instance == null) {
            instance = new VTunerTokerItem();
        }
        return instance;
    }

    /**
     * The "mac" value of the requests: the token fetched last.
     */
    public String vTuner_initialize() {
        // Returns the stored token as is; it stays empty until something sets it, and nothing here
        // fetches one.
        return token;
    }
}

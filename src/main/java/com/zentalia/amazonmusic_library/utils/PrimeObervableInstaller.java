package com.zentalia.amazonmusic_library.utils;

import java.util.Observable;

/**
 * The one observable through which the Prime Music library tells the app's pages its messages.
 */
public class PrimeObervableInstaller extends Observable {

    private static PrimeObervableInstaller instance = null;

    /**
     * Synchronized so that two first calls cannot create two instances, which would split the
     * observers between them.
     */
    public static synchronized PrimeObervableInstaller me() {
        if (instance == null) {
            instance = new PrimeObervableInstaller();
        }
        return instance;
    }
}

/*
 * Process-wide Observable singleton, created lazily through the holder class, that the search code
 * uses to notify every registered observer at once.
 */
package com.calvato;

import java.util.Observable;

public class ObserverHub extends Observable {
    private ObserverHub() {

    }

    private static class InstanceHolder {
        static ObserverHub instance = new ObserverHub();
    }

    public static ObserverHub getInstance() {
        return InstanceHolder.instance;
    }

    public void broadcast() {
        // Observable ignores notifyObservers unless setChanged was called first, so both broadcast
        // methods set it each time.
        setChanged();
        notifyObservers();
    }

    public void broadcastData(Object data) {
        setChanged();
        notifyObservers(data);
    }

}

package com.galsaza.model.tidal.obervable;

import java.util.Observable;

/**
 * Process-wide observable through which the streaming pages tell each other of login-status
 * changes and of changes to the user's favourites.
 */
public class TidalObservable extends Observable {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static final class InstanceHolder {
        static final TidalObservable instance = new TidalObservable();
    }

    private TidalObservable() {
    }

    public static TidalObservable getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Sends the message to every observer; a null message is sent as null.
     */
    public void notifyMessage(MessageItem item) {
        // Without setChanged, Observable.notifyObservers sends nothing.
        setChanged();
        notifyObservers(item);
    }

    public void publish(MessageItem item) {
        notifyMessage(item);
    }
}

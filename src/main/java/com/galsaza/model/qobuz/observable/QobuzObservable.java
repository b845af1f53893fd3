package com.galsaza.model.qobuz.observable;

import java.util.Observable;

/**
 * Process-wide observable through which the Qobuz pages tell each other of login, genre-filter
 * and favourites changes.
 */
public class QobuzObservable extends Observable {

    /**
     * The JVM initialises the holder once, on the first getInstance() call.
     */
    private static final class InstanceHolder {
        static final QobuzObservable instance = new QobuzObservable();
    }

    private QobuzObservable() {
    }

    public static QobuzObservable getInstance() {
        return InstanceHolder.instance;
    }

    public void sendMessage(ObservableMessage message) {
        // notifyObservers does nothing unless setChanged() came first, so this order is required.
        setChanged();
        notifyObservers(message);
    }

    public void publish(ObservableMessage message) {
        // Behaves exactly like sendMessage.
        sendMessage(message);
    }
}

/*
 * Acts as a single shared Observable that sends play-state changes to registered observers.
 * notifyPlaying sends a PlayStateMessage built with true, and notifyPaused sends one built with
 * false.
 */
package com.galsaza.model.event;

import com.galsaza.model.playstate.PlayStateMessage;

import java.util.Observable;

/**
 * event notifier
 */
public class EventNotifier extends Observable {
    private EventNotifier() {
    }

    public static EventNotifier getInstance() {
        return SingletonHolder.instance;
    }

    public void notifyPlaying() {
        // Observable only delivers to observers when the changed flag is set, so without this call
        // nothing is sent.
        setChanged();
        notifyObservers(new PlayStateMessage(true));
    }

    public void notifyPaused() {
        setChanged();
        notifyObservers(new PlayStateMessage(false));
    }

    /**
     * The instance is created once, when this holder class is first loaded by getInstance.
     */
    private static class SingletonHolder {
        static EventNotifier instance = new EventNotifier();
    }
}

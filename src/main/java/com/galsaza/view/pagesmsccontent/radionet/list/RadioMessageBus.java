/*
 * Shared Observable that hands each dispatched Message to every registered observer; setChanged
 * must come first, because Observable skips notification otherwise.
 */
package com.galsaza.view.pagesmsccontent.radionet.list;

import android.os.Message;

import java.util.Observable;

public class RadioMessageBus extends Observable {
    private static RadioMessageBus instance;

    public static RadioMessageBus getInstance() {
        if (instance == null) {
            instance = new RadioMessageBus();
        }
        return instance;
    }

    public void dispatchMessage(Message msg) {
        setChanged();
        notifyObservers(msg);
    }
}

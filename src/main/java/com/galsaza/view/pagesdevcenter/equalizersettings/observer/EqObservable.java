package com.galsaza.view.pagesdevcenter.equalizersettings.observer;

import com.galsaza.view.pagesdevcenter.equalizersettings.a.EqualizerItem;

import java.util.Observable;

/**
 * Process-wide observable that passes each bass or treble value read from the speaker to the
 * equalizer pages.
 */
public class EqObservable extends Observable {

    private static final EqObservable INSTANCE = new EqObservable();

    /**
     * Private; use getInstance.
     */
    private EqObservable() {
        super();
    }

    public static EqObservable getInstance() {
        return INSTANCE;
    }

    public void notifyEqChanged(EqualizerItem item) {
        // notifyObservers does nothing unless setChanged came first. It calls each observer on
        // this thread, then clears the flag.
        setChanged();
        notifyObservers(item);
    }
}

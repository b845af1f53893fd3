package com.galsaza.model.ximalaya_new;

/**
 * An entry of a catalogue answer; kind names what it is ("category", "album", "track", ...).
 */
public class XmlyNewBaseItem {

    /**
     * Empty until parsed; unlike vTuner's ItemType, no subclass sets it.
     */
    public String kind = "";
}

package com.galsaza.view.pagesdevcenter.equalizersettings.observer;

/**
 * Type of an MCU equalizer message.
 */
public class EqualizerMsgData {
    public String content = "";
}

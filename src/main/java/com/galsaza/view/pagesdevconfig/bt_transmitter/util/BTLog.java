package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

/**
 * Log tag of the Bluetooth transmitter.
 */
public class BTLog {

    /**
     * One shared tag, so all Bluetooth-transmitter log lines can be filtered together.
     */
    public static final String TAG = "BT-TRANSMITTER";
}

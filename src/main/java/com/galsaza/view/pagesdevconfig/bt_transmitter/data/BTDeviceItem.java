package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/**
 * A Bluetooth device that the speaker knows or found: name, address, connection state,
 * and whether its row shows the more-options buttons.
 */
public class BTDeviceItem {

    /**
     * New items have an empty name and address, state 0 and options hidden.
     */
    public String name = "";
    public String address = "";
    public int connectState = 0;
    public boolean bItemMoreOption = false;
}

package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/**
 * Pairing state of the Bluetooth device with the given address.
 */
public class BTEventMessage {

    private final String address;
    private final int pairStatus;

    /**
     * Address and pairing state are fixed once the message is made.
     */
    public BTEventMessage(String address, int pairStatus) {
        this.address = address;
        this.pairStatus = pairStatus;
    }

    public String getAddress() {
        return address;
    }

    public int getBTPairStatus() {
        return pairStatus;
    }
}

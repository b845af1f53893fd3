package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/**
 * Pairing state of the Bluetooth device with the given address.
 */
public class BTEventMessage {

    private final String ad;
    private final int pairStatus;

    public BTEventMessage(String ad, int pairStatus) {
        this.ad = ad;
        this.pairStatus = pairStatus;
    }

    public String getAd() {
        return ad;
    }

    /**
     * Compare with BTDeviceUtils.BT_PairStatus values; BT_STATUS_OK is 1.
     */
    public int getBTPairStatus() {
        return pairStatus;
    }
}

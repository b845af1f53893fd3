package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/**
 * Outcome of a Bluetooth-transmitter command: "OK" or "FAILED", and the command's URL template.
 */
public class BTCallbackStatus {

    public String mStatus;
    /**
     * BTPresenterImpl searches this for command=connectbta2dpsynk to tell a failed connect apart.
     */
    public String mRequestUrl;
}

package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/**
 * Argument of stopbtserver: the server (role) to stop.
 */
public class BTStatus {

    /**
     * Sent as a plain integer and 0 until set.
     */
    public int mServer;
}

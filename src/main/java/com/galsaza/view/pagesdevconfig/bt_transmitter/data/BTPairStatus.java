package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/**
 * Pairing state reported by the speaker ("result" of getbtpairstatus).
 */
public class BTPairStatus {

    /**
     * Pairing counts as done only when this equals BT_STATUS_OK (1); the default 0 does not.
     */
    public int mPairStatus = 0;
}

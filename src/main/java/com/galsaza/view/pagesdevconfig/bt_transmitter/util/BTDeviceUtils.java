/*
 * Names the speaker's numeric pairing states; toInt gives the raw number, and 1 is the value the
 * pairing poll treats as success.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

/**
 * Values of the speaker's Bluetooth pairing state.
 */
public class BTDeviceUtils {

    public enum BT_PairStatus {
        BT_STATUS_OK(1);

        private final int value;

        BT_PairStatus(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }
}

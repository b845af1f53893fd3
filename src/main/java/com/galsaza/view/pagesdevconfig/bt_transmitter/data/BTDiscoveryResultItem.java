package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a Bluetooth scan: the scan state and the devices found.
 */
public class BTDiscoveryResultItem {

    public int status_scan = 0;
    /**
     * Starts as an empty list; the scan presenter passes it to the view unchanged.
     */
    public List<BTDeviceItem> btDeviceItemList = new ArrayList<BTDeviceItem>();
}

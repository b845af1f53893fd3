package com.galsaza.view.pagesdevconfig.bt_transmitter.controller;

import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;

import java.util.List;

/**
 * Results of the {@link BTController} commands.
 */
public interface BTResultCallback {

    void onDeviceList(List<BTDeviceItem> deviceList);

    void onDiscoveryResult(BTDiscoveryResultItem discoveryResult);

    void onPairStatus(BTPairStatus pairStatus);

    void onStatus(BTCallbackStatus status);

    /**
     * The presenters treat status and its mRequestUrl as possibly null and check them before
     * reading.
     */
    void onError(BTCallbackStatus status, Exception e);
}

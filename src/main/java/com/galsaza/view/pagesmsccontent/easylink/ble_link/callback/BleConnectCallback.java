package com.galsaza.view.pagesmsccontent.easylink.ble_link.callback;

import com.galsaza.view.pagesmsccontent.easylink.ble_link.model.BleLinkResult;

/**
 * Receives the progress events and the final outcome of one BLE network setup.
 */
public interface BleConnectCallback {

    void onStart();

    void onResult(BleLinkResult result);

    /** The speaker reported that it joined the network (its DHCP answer). */
    void onSuccess(BleLinkResult result);

    /** The speaker's setup service was not found on the GATT server. */
    void onServiceNotFound();

    void onInfoReceived(String message);

    void onInfoReceived(BleLinkResult info);

    void onError(BleLinkResult error);

    void onStop();

    void onCancel();

}

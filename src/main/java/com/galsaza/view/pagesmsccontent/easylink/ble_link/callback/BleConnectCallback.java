package com.galsaza.view.pagesmsccontent.easylink.ble_link.callback;

import com.galsaza.view.pagesmsccontent.easylink.ble_link.model.BleLinkResult;

public interface BleConnectCallback {

    void onStart();

    void onResult(BleLinkResult result);

    void onInfoReceived(String message);

    void onError(BleLinkResult error);

    void onStop();

    void onCancel();

}

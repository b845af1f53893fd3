/*
 * Gives each callback of BTResultCallback an empty body, so a presenter's anonymous callback
 * overrides only the replies its command produces and every other reply is dropped.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.view.pagesdevconfig.bt_transmitter.controller.BTResultCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;

import java.util.List;

/**
 * A BTResultCallback that ignores every result; the presenters override what they use.
 */
abstract class BTResultAdapter implements BTResultCallback {
    @Override
    public void onDeviceList(List<BTDeviceItem> deviceList) {
    }

    @Override
    public void onDiscoveryResult(BTDiscoveryResultItem discoveryResult) {
    }

    @Override
    public void onPairStatus(BTPairStatus pairStatus) {
    }

    @Override
    public void onStatus(BTCallbackStatus status) {
    }

    /**
     * Errors are ignored unless overridden, as in the refresh of the paired list.
     */
    @Override
    public void onError(BTCallbackStatus status, Exception e) {
    }
}

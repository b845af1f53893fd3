/*
 * Bundles a DeviceCallback, an untyped result and a device item into a Runnable. A later run
 * passes them unchanged to the static FragEasyLinkNewSuccess.DeviceCallback.handleCallbackResult.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.model.DeviceItem;

final class SuccessCallbackRunnable implements Runnable {
    private final FragEasyLinkNewSuccess.DeviceCallback fragment;
    /**
     * Kept as Object with no type check here; the handler is responsible for interpreting it.
     */
    private final Object result;

    private final DeviceItem deviceItem;

    private SuccessCallbackRunnable(FragEasyLinkNewSuccess.DeviceCallback fragment, Object result, DeviceItem deviceItem) {
        this.fragment = fragment;
        this.result = result;
        this.deviceItem = deviceItem;
    }

    /**
     * The only way to create an instance, since the constructor is private.
     */
    public static Runnable create(FragEasyLinkNewSuccess.DeviceCallback fragment, Object result, DeviceItem deviceItem) {
        return new SuccessCallbackRunnable(fragment, result, deviceItem);
    }

    @Override
    public void run() {
        FragEasyLinkNewSuccess.DeviceCallback.handleCallbackResult(fragment, result, deviceItem);
    }
}

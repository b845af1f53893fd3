/*
 * Bundles a DeviceCallback, an untyped result and a device item into a Runnable. Running it later
 * hands all three, as given, to the static
 * FragEasyLinkNewDirectSuccess.DeviceCallback.handleCallbackResult. The thread it runs on is up to
 * whoever posts it.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.model.DeviceItem;

final class DirectSuccessCallbackRunnable implements Runnable {
    private final FragEasyLinkNewDirectSuccess.DeviceCallback fragment;
    /**
     * Held as Object, so no type check happens here; the handler decides how to read it.
     */
    private final Object result;

    private final DeviceItem deviceItem;

    private DirectSuccessCallbackRunnable(FragEasyLinkNewDirectSuccess.DeviceCallback fragment, Object result, DeviceItem deviceItem) {
        this.fragment = fragment;
        this.result = result;
        this.deviceItem = deviceItem;
    }

    public static Runnable create(FragEasyLinkNewDirectSuccess.DeviceCallback fragment, Object result, DeviceItem deviceItem) {
        return new DirectSuccessCallbackRunnable(fragment, result, deviceItem);
    }

    @Override
    public void run() {
        FragEasyLinkNewDirectSuccess.DeviceCallback.handleCallbackResult(fragment, result, deviceItem);
    }
}

/*
 * Defers a call to FragEasyLinkNewDirectSuccess.handleDeviceItem. The fragment and device item are
 * fixed at creation, so the pair can be posted and executed later as a plain Runnable.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.model.DeviceItem;

final class DirectSuccessDeviceRunnable implements Runnable {
    private final FragEasyLinkNewDirectSuccess fragment;
    private final DeviceItem deviceItem;

    private DirectSuccessDeviceRunnable(FragEasyLinkNewDirectSuccess fragment, DeviceItem deviceItem) {
        this.fragment = fragment;
        this.deviceItem = deviceItem;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static Runnable create(FragEasyLinkNewDirectSuccess fragment, DeviceItem deviceItem) {
        return new DirectSuccessDeviceRunnable(fragment, deviceItem);
    }

    @Override
    public void run() {
        FragEasyLinkNewDirectSuccess.handleDeviceItem(fragment, deviceItem);
    }
}

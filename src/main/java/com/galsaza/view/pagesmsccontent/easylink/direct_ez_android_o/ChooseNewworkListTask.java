/*
 * Runnable that captures a FragDirectChooseNewwork, an untyped List and a device name when it is
 * created. When run, it passes all three to FragDirectChooseNewwork.access$4300.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import java.util.List;

final class ChooseNewworkListTask implements Runnable {
    private final FragDirectChooseNewwork owner;
    /**
     * The list is kept by reference, so changes made to it before run are seen by access$4300.
     */
    private final List items;
    private final String deviceName;

    private ChooseNewworkListTask(FragDirectChooseNewwork owner, List items, String deviceName) {
        this.owner = owner;
        this.items = items;
        this.deviceName = deviceName;
    }

    public static Runnable of(FragDirectChooseNewwork owner, List items, String deviceName) {
        return new ChooseNewworkListTask(owner, items, deviceName);
    }

    @Override
    public void run() {
        FragDirectChooseNewwork.access$4300(owner, items, deviceName);

    }
}

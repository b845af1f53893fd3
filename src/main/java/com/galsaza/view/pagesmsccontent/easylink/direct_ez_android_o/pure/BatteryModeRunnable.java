/*
 * Whenever it runs, it calls FragDirectPureBatteryMode.access$4000 with the fragment captured by
 * create. It carries no other state.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

final class BatteryModeRunnable implements Runnable {
    private final FragDirectPureBatteryMode owner;

    private BatteryModeRunnable(FragDirectPureBatteryMode owner) {
        this.owner = owner;
    }

    public static Runnable create(FragDirectPureBatteryMode owner) {
        return new BatteryModeRunnable(owner);
    }

    @Override
    public void run() {
        FragDirectPureBatteryMode.access$4000(owner);
    }
}

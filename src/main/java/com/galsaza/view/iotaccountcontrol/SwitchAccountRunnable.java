/*
 * Wraps a FragIOTSwitchAccount$2 as a Runnable. Each run passes the target stored at creation to
 * FragIOTSwitchAccount$2.access$3300.
 */
package com.galsaza.view.iotaccountcontrol;

final class SwitchAccountRunnable implements Runnable {

    private final FragIOTSwitchAccount$2 target;

    private SwitchAccountRunnable(final FragIOTSwitchAccount$2 target) {
        this.target = target;
    }

    public static Runnable create(final FragIOTSwitchAccount$2 target) {
        return new SwitchAccountRunnable(target);
    }

    @Override
    public void run() {
        FragIOTSwitchAccount$2.access$3300(this.target);
    }
}

/*
 * Wraps a FragIOTBindDevice$3 so that it can be handed out as a Runnable. run calls
 * FragIOTBindDevice$3.access$3300 with the stored target.
 */
package com.galsaza.view.iotaccountcontrol;

final class BindDeviceDelayRunnable implements Runnable {

    private final FragIOTBindDevice$3 target;

    private BindDeviceDelayRunnable(final FragIOTBindDevice$3 target) {
        this.target = target;
    }

    public static Runnable create(final FragIOTBindDevice$3 target) {
        return new BindDeviceDelayRunnable(target);
    }

    @Override
    public void run() {
        FragIOTBindDevice$3.access$3300(this.target);
    }
}

/*
 * Wraps a FragIOTBindDevice$1 as a Runnable. Each run passes the target stored by create to
 * FragIOTBindDevice$1.access$3300.
 */
package com.galsaza.view.iotaccountcontrol;

final class BindDeviceRunnable implements Runnable {

    private final FragIOTBindDevice$1 target;

    private BindDeviceRunnable(final FragIOTBindDevice$1 target) {
        this.target = target;
    }

    public static Runnable create(final FragIOTBindDevice$1 target) {
        return new BindDeviceRunnable(target);
    }

    @Override
    public void run() {
        FragIOTBindDevice$1.access$3300(this.target);
    }
}

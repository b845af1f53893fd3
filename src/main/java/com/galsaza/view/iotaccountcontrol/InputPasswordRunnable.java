/*
 * Wraps a FragIOTInputPassword$4 as a Runnable. Each run passes the target stored by create to
 * FragIOTInputPassword$4.access$3300.
 */
package com.galsaza.view.iotaccountcontrol;

final class InputPasswordRunnable implements Runnable {

    private final FragIOTInputPassword$4 target;

    private InputPasswordRunnable(final FragIOTInputPassword$4 target) {
        this.target = target;
    }

    public static Runnable create(final FragIOTInputPassword$4 target) {
        return new InputPasswordRunnable(target);
    }

    @Override
    public void run() {
        FragIOTInputPassword$4.access$3300(this.target);
    }
}

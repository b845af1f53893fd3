/*
 * Wraps a FragIOTForgetPassword$3 as a Runnable. Each run passes the target stored at creation to
 * FragIOTForgetPassword$3.access$3300.
 */
package com.galsaza.view.iotaccountcontrol;

final class ForgetPasswordRunnable implements Runnable {

    private final FragIOTForgetPassword$3 target;

    private ForgetPasswordRunnable(final FragIOTForgetPassword$3 target) {
        this.target = target;
    }

    public static Runnable create(final FragIOTForgetPassword$3 target) {
        return new ForgetPasswordRunnable(target);
    }

    @Override
    public void run() {
        FragIOTForgetPassword$3.access$3300(this.target);
    }
}

/*
 * Wraps a FragIOTResetPassword$1 instance as a Runnable so it can be posted or scheduled; each run
 * calls that instance's lambda$call$0 with no arguments.
 */
package com.galsaza.view.iotaccountcontrol;

final class ResetPasswordDelayRunnable implements Runnable {
    private final FragIOTResetPassword$1 owner;

    private ResetPasswordDelayRunnable(FragIOTResetPassword$1 owner) {
        this.owner = owner;
    }

    public static Runnable create(FragIOTResetPassword$1 owner) {
        return new ResetPasswordDelayRunnable(owner);
    }

    @Override
    public void run() {
        owner.lambda$call$0();
    }
}

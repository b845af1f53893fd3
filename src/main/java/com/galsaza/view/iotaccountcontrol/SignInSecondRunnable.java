/*
 * Holds a FragIOTSignIn$2 instance and, on each run, invokes its lambda$call$0 with no arguments,
 * so the call can be deferred as a Runnable.
 */
package com.galsaza.view.iotaccountcontrol;

final class SignInSecondRunnable implements Runnable {
    private final FragIOTSignIn$2 owner;

    private SignInSecondRunnable(FragIOTSignIn$2 owner) {
        this.owner = owner;
    }

    public static Runnable create(FragIOTSignIn$2 owner) {
        return new SignInSecondRunnable(owner);
    }

    @Override
    public void run() {
        owner.lambda$call$0();
    }
}

/*
 * Packages a call to lambda$call$0 on a FragIOTSignIn$1 instance as a Runnable, so it can be
 * passed wherever a Runnable is expected.
 */
package com.galsaza.view.iotaccountcontrol;

final class SignInFirstRunnable implements Runnable {
    private final FragIOTSignIn$1 owner;

    private SignInFirstRunnable(FragIOTSignIn$1 owner) {
        this.owner = owner;
    }

    public static Runnable create(FragIOTSignIn$1 owner) {
        return new SignInFirstRunnable(owner);
    }

    @Override
    public void run() {
        owner.lambda$call$0();
    }
}

/*
 * Defers onSignUpSuccess on the given FragIOTVerification. verifyCode posts one through its
 * handler after a reply with code "0", so the toast and navigation run on that handler's thread.
 */
package com.galsaza.view.iotaccountcontrol;

final class VerificationSignUpRunnable implements Runnable {

    private final FragIOTVerification callback;

    private VerificationSignUpRunnable(FragIOTVerification callback) {
        this.callback = callback;
    }

    public static Runnable create(FragIOTVerification callback) {
        return new VerificationSignUpRunnable(callback);
    }

    @Override
    public void run() {
        callback.onSignUpSuccess();
    }
}

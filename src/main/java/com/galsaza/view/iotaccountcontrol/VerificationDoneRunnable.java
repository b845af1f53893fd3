/*
 * A single shared no-op Runnable: get always returns the same INSTANCE, so posting it any number
 * of times changes nothing on screen.
 */
package com.galsaza.view.iotaccountcontrol;

final class VerificationDoneRunnable implements Runnable {

    private static final VerificationDoneRunnable INSTANCE = new VerificationDoneRunnable();

    private VerificationDoneRunnable() {
    }

    public static Runnable get() {
        return INSTANCE;
    }

    @Override
    public void run() {
        // Intentionally empty - callback for successful code resend
    }
}

package com.galsaza.view.iotaccountcontrol.edge;

/**
 * A single shared Runnable whose run calls the static, argument-less
 * ForgetPasswordCallback.access$3300; getInstance always returns that same instance.
 */
final class NoOpRunnable implements Runnable {

    private static final NoOpRunnable INSTANCE = new NoOpRunnable();

    private NoOpRunnable() {
    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        FragIOTVerificationEDGE.ForgetPasswordCallback.access$3300();
    }
}

package com.galsaza.view.iotaccountcontrol.edge;

/**
 * Shows the resend-success toast when the handler runs it, holding the callback to reach the
 * fragment.
 */
final class ResendSuccessRunnable implements Runnable {

    private final FragIOTVerificationEDGE$5 target;

    private ResendSuccessRunnable(FragIOTVerificationEDGE$5 target) {
        this.target = target;
    }

    public static Runnable create(FragIOTVerificationEDGE$5 target) {
        return new ResendSuccessRunnable(target);
    }

    @Override
    public void run() {
        FragIOTVerificationEDGE$5.access$3300(target);
    }
}

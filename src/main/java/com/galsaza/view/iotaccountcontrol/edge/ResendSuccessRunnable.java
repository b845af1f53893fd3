/*
 * A Runnable that carries one ResendCodeCallback to the handler. Its run calls that callback's
 * static access$3300, which shows the success toast for a resent code.
 */
package com.galsaza.view.iotaccountcontrol.edge;

final class ResendSuccessRunnable implements Runnable {

    private final FragIOTVerificationEDGE.ResendCodeCallback target;

    private ResendSuccessRunnable(FragIOTVerificationEDGE.ResendCodeCallback target) {
        this.target = target;
    }

    public static Runnable create(FragIOTVerificationEDGE.ResendCodeCallback target) {
        return new ResendSuccessRunnable(target);
    }

    @Override
    public void run() {
        FragIOTVerificationEDGE.ResendCodeCallback.access$3300(target);
    }
}

/*
 * Runnable bound to one FragDirectChooseNewwork that calls FragDirectChooseNewwork.access$4500
 * with it when run. Instances are made through of.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

final class ChooseNewworkTask implements Runnable {
    private final FragDirectChooseNewwork owner;

    private ChooseNewworkTask(FragDirectChooseNewwork owner) {
        this.owner = owner;
    }

    public static Runnable of (FragDirectChooseNewwork owner) {
        return new ChooseNewworkTask(owner);
    }

    @Override
    public void run() {
        FragDirectChooseNewwork.access$4500(owner);
    }
}

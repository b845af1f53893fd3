/*
 * Runnable bound to one FragDirectChooseNewwork that calls FragDirectChooseNewwork.access$4400
 * with it each time it runs. Create it with of.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

final class ChooseNewworkUpdateTask implements Runnable {
    private final FragDirectChooseNewwork owner;

    private ChooseNewworkUpdateTask(FragDirectChooseNewwork owner) {
        this.owner = owner;
    }

    public static Runnable of(FragDirectChooseNewwork owner) {
        return new ChooseNewworkUpdateTask(owner);
    }

    @Override
    public void run() {
        FragDirectChooseNewwork.access$4400(owner);
    }
}

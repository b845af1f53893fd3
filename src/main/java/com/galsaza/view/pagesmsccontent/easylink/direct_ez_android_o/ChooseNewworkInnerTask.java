/*
 * Runnable that holds a FragDirectChooseNewwork$3 and calls FragDirectChooseNewwork$3.access$3300
 * on it when run. The private constructor leaves of as the way to build one.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

final class ChooseNewworkInnerTask implements Runnable {
    private final FragDirectChooseNewwork$3 owner;

    private ChooseNewworkInnerTask(FragDirectChooseNewwork$3 owner) {
        this.owner = owner;
    }

    public static Runnable of(FragDirectChooseNewwork$3 owner) {
        return new ChooseNewworkInnerTask(owner);
    }

    @Override
    public void run() {
        FragDirectChooseNewwork$3.access$3300(owner);
    }
}

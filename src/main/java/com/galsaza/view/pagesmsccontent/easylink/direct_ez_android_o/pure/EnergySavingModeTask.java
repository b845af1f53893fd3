/*
 * Runnable that, when run, calls FragEnergySavingMode.access$3700 with the fragment captured by
 * create; it carries no other data.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

/**
 * Runs the energy saving mode fragment's callback.
 */
final class EnergySavingModeTask implements Runnable {
    private final FragEnergySavingMode fragment;

    /**
     * Private, so create is the only entry point.
     */
    private EnergySavingModeTask(FragEnergySavingMode fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(FragEnergySavingMode fragment) {
        return new EnergySavingModeTask(fragment);
    }

    @Override
    public void run() {
        FragEnergySavingMode.access$3700(fragment);
    }
}

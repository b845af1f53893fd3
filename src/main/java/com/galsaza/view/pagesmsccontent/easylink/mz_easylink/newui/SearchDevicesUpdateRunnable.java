/*
 * Captures a fragment, an int and a boolean so an update can be posted and run later. Running it
 * passes all three, unchanged, to the static FragEasyLinkNewSearchDevices.handleUpdate.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

final class SearchDevicesUpdateRunnable implements Runnable {
    private final FragEasyLinkNewSearchDevices fragment;
    private final int targetLength;
    private final boolean adjustSelection;

    private SearchDevicesUpdateRunnable(FragEasyLinkNewSearchDevices fragment, int targetLength, boolean adjustSelection) {
        this.fragment = fragment;
        this.targetLength = targetLength;
        this.adjustSelection = adjustSelection;
    }

    /**
     * The values are final and fixed here, so a Runnable created earlier delivers its own values
     * even if newer ones were posted since.
     */
    public static Runnable create(FragEasyLinkNewSearchDevices fragment, int targetLength, boolean adjustSelection) {
        return new SearchDevicesUpdateRunnable(fragment, targetLength, adjustSelection);
    }

    @Override
    public void run() {
        FragEasyLinkNewSearchDevices.handleUpdate(fragment, targetLength, adjustSelection);
    }
}

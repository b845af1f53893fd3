/*
 * One of three click adapters for FragEasyLinkNewSearchDevices that differ only in which static
 * handler they call. This one sends the captured fragment and the clicked view to
 * handleSecondClick.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.view.View;

final class SearchDevicesSecondClickListener implements View.OnClickListener {
    private final FragEasyLinkNewSearchDevices fragment;

    private SearchDevicesSecondClickListener(FragEasyLinkNewSearchDevices fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static View.OnClickListener create(FragEasyLinkNewSearchDevices fragment) {
        return new SearchDevicesSecondClickListener(fragment);
    }

    @Override
    public void onClick(android.view.View view) {
        FragEasyLinkNewSearchDevices.handleSecondClick(fragment, view);
    }
}

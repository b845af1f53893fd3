/*
 * One of three click adapters for FragEasyLinkNewSearchDevices that differ only in which static
 * handler they call. This one passes the captured fragment and the clicked view to
 * handleFirstClick.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.view.View;

final class SearchDevicesClickListener implements View.OnClickListener {
    private final FragEasyLinkNewSearchDevices fragment;

    private SearchDevicesClickListener(FragEasyLinkNewSearchDevices fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static View.OnClickListener create(FragEasyLinkNewSearchDevices fragment) {
        return new SearchDevicesClickListener(fragment);
    }

    @Override
    public void onClick(android.view.View view) {
        FragEasyLinkNewSearchDevices.handleFirstClick(fragment, view);
    }
}

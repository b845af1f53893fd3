/*
 * One of three click adapters for FragEasyLinkNewSearchDevices that differ only in which static
 * handler they call. This one sends the captured fragment and the clicked view to
 * handleThirdClick.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.view.View;

final class SearchDevicesThirdClickListener implements View.OnClickListener {
    private final FragEasyLinkNewSearchDevices fragment;

    private SearchDevicesThirdClickListener(FragEasyLinkNewSearchDevices fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static View.OnClickListener create(FragEasyLinkNewSearchDevices fragment) {
        return new SearchDevicesThirdClickListener(fragment);
    }

    @Override
    public void onClick(android.view.View view) {
        FragEasyLinkNewSearchDevices.handleThirdClick(fragment, view);
    }
}

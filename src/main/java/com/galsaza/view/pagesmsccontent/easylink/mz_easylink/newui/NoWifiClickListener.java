/*
 * Forwards clicks to the static FragEasyLinkNoWifi.handleNoWifiClick with the fragment captured at
 * creation and the clicked view.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.view.View;

final class NoWifiClickListener implements View.OnClickListener {
    private final FragEasyLinkNoWifi fragment;

    private NoWifiClickListener(FragEasyLinkNoWifi fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static View.OnClickListener create(FragEasyLinkNoWifi fragment) {
        return new NoWifiClickListener(fragment);
    }

    @Override
    public void onClick(android.view.View view) {
        FragEasyLinkNoWifi.handleNoWifiClick(fragment, view);
    }
}

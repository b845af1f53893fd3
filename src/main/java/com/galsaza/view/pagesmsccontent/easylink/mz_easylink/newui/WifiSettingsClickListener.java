/*
 * Sends clicks to the static FragEasyLinkWifiNoInternet.openWifiSettings, which starts the system
 * Wi-Fi settings screen for the fragment captured here.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.view.View;

final class WifiSettingsClickListener implements View.OnClickListener {
    private final FragEasyLinkWifiNoInternet fragment;

    private WifiSettingsClickListener(FragEasyLinkWifiNoInternet fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static View.OnClickListener create(FragEasyLinkWifiNoInternet fragment) {
        return new WifiSettingsClickListener(fragment);
    }

    @Override
    public void onClick(android.view.View view) {
        FragEasyLinkWifiNoInternet.openWifiSettings(fragment, view);
    }
}

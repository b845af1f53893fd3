/*
 * Turns a click into a call to the static FragEasyLinkCheckInternet.handleCheckInternetClick,
 * passing the fragment captured at creation and the clicked view.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.view.View;

final class CheckInternetClickListener implements View.OnClickListener {
    private final FragEasyLinkCheckInternet fragment;

    private CheckInternetClickListener(FragEasyLinkCheckInternet fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static View.OnClickListener create(FragEasyLinkCheckInternet fragment) {
        return new CheckInternetClickListener(fragment);
    }

    @Override
    public void onClick(android.view.View view) {
        FragEasyLinkCheckInternet.handleCheckInternetClick(fragment, view);
    }
}

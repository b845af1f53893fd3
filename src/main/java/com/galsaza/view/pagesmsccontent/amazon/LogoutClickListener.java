/*
 * Forwards clicks for FragAmazonAlexaLogout: each click passes the fragment and the clicked view
 * to its static access$3500. The constructor is private, so instances come only from create.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;

final class LogoutClickListener implements View.OnClickListener {

    private final FragAmazonAlexaLogout logoutFragment;

    private LogoutClickListener(final FragAmazonAlexaLogout logoutFragment) {
        this.logoutFragment = logoutFragment;
    }

    public static View.OnClickListener create(final FragAmazonAlexaLogout logoutFragment) {
        return new LogoutClickListener(logoutFragment);
    }

    @Override
    public void onClick(View v) {
        FragAmazonAlexaLogout.access$3500(logoutFragment, v);
    }
}

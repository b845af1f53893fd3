/*
 * Forwards each click to FragSpotifyLoggedIn.onLogoutClick, together with the fragment captured by
 * create and the clicked view.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

/**
 * A click listener on Spotify logged-in fragment.
 */
final class SpotifyLoggedInClickListener implements View.OnClickListener {
    private final FragSpotifyLoggedIn fragment;

    private SpotifyLoggedInClickListener(FragSpotifyLoggedIn fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragSpotifyLoggedIn fragment) {
        return new SpotifyLoggedInClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // Every view this listener is attached to triggers the logout handler; there is no
        // branching on v.
        FragSpotifyLoggedIn.onLogoutClick(fragment, v);
    }
}

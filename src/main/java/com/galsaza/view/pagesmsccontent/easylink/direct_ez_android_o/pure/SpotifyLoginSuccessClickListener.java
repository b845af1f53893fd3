/*
 * Forwards each click to FragSpotifyLoginSuccess.onContinueClick, together with the fragment
 * captured by create and the clicked view.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

/**
 * A click listener on Spotify login success fragment.
 */
final class SpotifyLoginSuccessClickListener implements View.OnClickListener {
    private final FragSpotifyLoginSuccess fragment;

    private SpotifyLoginSuccessClickListener(FragSpotifyLoginSuccess fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragSpotifyLoginSuccess fragment) {
        return new SpotifyLoginSuccessClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // Every view this listener is attached to goes to the continue handler; v is only passed
        // along.
        FragSpotifyLoginSuccess.onContinueClick(fragment, v);
    }
}

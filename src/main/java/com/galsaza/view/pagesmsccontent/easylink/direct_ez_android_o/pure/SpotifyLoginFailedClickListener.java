package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

/**
 * A click listener on spotify login failed fragment.
 */

final class SpotifyLoginFailedClickListener implements View.OnClickListener {
    private final FragSpotifyLoginFailed fragment;

    private SpotifyLoginFailedClickListener(FragSpotifyLoginFailed fragment) {
        this.fragment = fragment;
    }

    /**
     * Pairs with SpotifyLoginFailedActionListener; the two reach different handlers of the same
     * fragment.
     */
    public static View.OnClickListener create(FragSpotifyLoginFailed fragment) {
        return new SpotifyLoginFailedClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // Routes to onRetryClick; the action listener uses onCancelClick, so swapping them swaps the
        // handlers.
        FragSpotifyLoginFailed.onRetryClick(fragment, v);
    }
}

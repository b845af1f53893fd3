package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

/**
 * A click listener on spotify login failed fragment.
 */

final class SpotifyLoginFailedActionListener implements View.OnClickListener {
    private final FragSpotifyLoginFailed fragment;

    private SpotifyLoginFailedActionListener(FragSpotifyLoginFailed fragment) {
        this.fragment = fragment;
    }

    /**
     * Second click path on the same fragment, kept apart from SpotifyLoginFailedClickListener.
     */
    public static View.OnClickListener create(FragSpotifyLoginFailed fragment) {
        return new SpotifyLoginFailedActionListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // Routes to onCancelClick, not the onRetryClick used by the other listener of this fragment.
        FragSpotifyLoginFailed.onCancelClick(fragment, v);
    }
}

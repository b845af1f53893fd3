/*
 * Forwards each click to FragSpotifyReadyInfo.access$3900, together with the fragment captured by
 * create and the clicked view.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

/**
 * A click listener on Spotify ready info fragment.
 */
final class SpotifyReadyInfoClickListener implements View.OnClickListener {
    private final FragSpotifyReadyInfo fragment;

    private SpotifyReadyInfoClickListener(FragSpotifyReadyInfo fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragSpotifyReadyInfo fragment) {
        return new SpotifyReadyInfoClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // SpotifyReadyInfoActionListener targets access$4000, so swapping the factories swaps the
        // handlers.
        FragSpotifyReadyInfo.access$3900(fragment, v);
    }
}

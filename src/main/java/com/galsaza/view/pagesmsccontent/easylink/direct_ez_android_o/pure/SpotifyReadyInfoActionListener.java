/*
 * Forwards each click to FragSpotifyReadyInfo.access$4000, together with the fragment captured by
 * create and the clicked view.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

/**
 * A click listener on Spotify ready info fragment.
 */
final class SpotifyReadyInfoActionListener implements View.OnClickListener {
    private final FragSpotifyReadyInfo fragment;

    private SpotifyReadyInfoActionListener(FragSpotifyReadyInfo fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragSpotifyReadyInfo fragment) {
        return new SpotifyReadyInfoActionListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // SpotifyReadyInfoClickListener targets access$3900 instead, so the two listeners are not
        // interchangeable.
        FragSpotifyReadyInfo.access$4000(fragment, v);
    }
}

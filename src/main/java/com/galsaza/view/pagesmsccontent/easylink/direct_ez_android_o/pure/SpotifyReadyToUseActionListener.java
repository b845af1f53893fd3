/*
 * Forwards each click to FragSpotifyReadyToUse.access$3400, together with the fragment captured by
 * create and the clicked view.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

/**
 * A click listener on spotify ready to use fragment.
 */

final class SpotifyReadyToUseActionListener implements View.OnClickListener {
    private final FragSpotifyReadyToUse fragment;

    private SpotifyReadyToUseActionListener(FragSpotifyReadyToUse fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragSpotifyReadyToUse fragment) {
        return new SpotifyReadyToUseActionListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // SpotifyReadyToUseClickListener calls access$3300 instead, so the two listeners reach
        // different methods.
        FragSpotifyReadyToUse.access$3400(fragment, v);
    }
}

/*
 * Forwards each click to FragSpotifyReadyToUse.access$3300, together with the fragment captured by
 * create and the clicked view.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

/**
 * A click listener on spotify ready to use fragment.
 */

final class SpotifyReadyToUseClickListener implements View.OnClickListener {
    private final FragSpotifyReadyToUse fragment;

    private SpotifyReadyToUseClickListener(FragSpotifyReadyToUse fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragSpotifyReadyToUse fragment) {
        return new SpotifyReadyToUseClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // SpotifyReadyToUseActionListener calls access$3400, so swapping the factories swaps the
        // handlers.
        FragSpotifyReadyToUse.access$3300(fragment, v);
    }
}

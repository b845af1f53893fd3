/*
 * Forwards each click to FragSpeakerInfo.access$3400, together with the fragment captured by
 * create and the clicked view.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

/**
 * A click listener on speaker info fragment.
 */
final class SpeakerInfoClickListener implements View.OnClickListener {
    private final FragSpeakerInfo fragment;

    private SpeakerInfoClickListener(FragSpeakerInfo fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragSpeakerInfo fragment) {
        return new SpeakerInfoClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The fragment reference is fixed at creation, so the listener always targets that one
        // instance.
        FragSpeakerInfo.access$3400(fragment, v);
    }
}

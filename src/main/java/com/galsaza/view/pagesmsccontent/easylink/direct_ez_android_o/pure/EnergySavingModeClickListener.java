/*
 * Forwards each click to FragEnergySavingMode.access$3600, together with the fragment captured by
 * create and the clicked view.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

/**
 * A click listener on energy saving mode fragment.
 */
final class EnergySavingModeClickListener implements View.OnClickListener {
    private final FragEnergySavingMode fragment;

    private EnergySavingModeClickListener(FragEnergySavingMode fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragEnergySavingMode fragment) {
        return new EnergySavingModeClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed through unchanged, so the target receives the view that
        // fired.
        FragEnergySavingMode.access$3600(fragment, v);
    }
}

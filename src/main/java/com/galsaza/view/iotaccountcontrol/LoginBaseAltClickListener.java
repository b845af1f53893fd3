/*
 * Holds the FragIOTAccountLoginBase given to create, so that a view's clicks reach the static
 * onMoreViewClick. The private constructor leaves create as the only entry point.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

/**
 * Forwards a click to FragIOTAccountLoginBase through onMoreViewClick, passing the clicked view.
 */
final class LoginBaseAltClickListener implements View.OnClickListener {

    private final FragIOTAccountLoginBase base;

    private LoginBaseAltClickListener(FragIOTAccountLoginBase base) {
        this.base = base;
    }

    public static View.OnClickListener create(FragIOTAccountLoginBase base) {
        return new LoginBaseAltClickListener(base);
    }

    @Override
    public void onClick(View v) {
        FragIOTAccountLoginBase.onMoreViewClick(base, v);
    }
}

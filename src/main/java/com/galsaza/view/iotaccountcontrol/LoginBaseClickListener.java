/*
 * Holds the FragIOTAccountLoginBase given to create, so that a view's clicks reach the static
 * onBackViewClick. The private constructor makes create the only way to build one.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

/**
 * Forwards a click to FragIOTAccountLoginBase through onBackViewClick, passing the clicked view.
 */
final class LoginBaseClickListener implements View.OnClickListener {

    private final FragIOTAccountLoginBase base;

    private LoginBaseClickListener(FragIOTAccountLoginBase base) {
        this.base = base;
    }

    public static View.OnClickListener create(FragIOTAccountLoginBase base) {
        return new LoginBaseClickListener(base);
    }

    @Override
    public void onClick(View v) {
        FragIOTAccountLoginBase.onBackViewClick(base, v);
    }
}

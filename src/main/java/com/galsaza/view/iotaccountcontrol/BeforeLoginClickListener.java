/*
 * Holds one FragIOTBeforeLogin, given to create, and routes each click to the static onSkipClick.
 * The private constructor makes create the only entry point.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

/**
 * Forwards a click to FragIOTBeforeLogin through onSkipClick, passing the clicked view.
 */
final class BeforeLoginClickListener implements View.OnClickListener {

    /**
     * Fixed at construction and never replaced, so one listener always serves the same fragment.
     */
    private final FragIOTBeforeLogin login;

    private BeforeLoginClickListener(FragIOTBeforeLogin login) {
        this.login = login;
    }

    public static View.OnClickListener create(FragIOTBeforeLogin login) {
        return new BeforeLoginClickListener(login);
    }

    @Override
    public void onClick(View v) {
        FragIOTBeforeLogin.onSkipClick(login, v);
    }
}

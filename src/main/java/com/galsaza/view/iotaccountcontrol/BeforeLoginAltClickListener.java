/*
 * Holds one FragIOTBeforeLogin, given to create, and hands every click on to it. The private
 * constructor leaves create as the only way to build one.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

/**
 * Forwards a click to FragIOTBeforeLogin through onLoginClick, passing the clicked view.
 */
final class BeforeLoginAltClickListener implements View.OnClickListener {

    /**
     * Fixed at construction and passed unchanged into onLoginClick on each click.
     */
    private final FragIOTBeforeLogin login;

    private BeforeLoginAltClickListener(FragIOTBeforeLogin login) {
        this.login = login;
    }

    public static View.OnClickListener create(FragIOTBeforeLogin login) {
        return new BeforeLoginAltClickListener(login);
    }

    @Override
    public void onClick(View v) {
        FragIOTBeforeLogin.onLoginClick(login, v);
    }
}

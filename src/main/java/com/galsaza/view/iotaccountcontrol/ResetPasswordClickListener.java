/*
 * Passes each click to FragIOTResetPassword.access$4000, together with the fragment held since
 * create and the clicked view. The private constructor makes create the only entry point.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

final class ResetPasswordClickListener implements View.OnClickListener {

    private final FragIOTResetPassword password;

    private ResetPasswordClickListener(FragIOTResetPassword password) {
        this.password = password;
    }

    public static View.OnClickListener create(FragIOTResetPassword password) {
        return new ResetPasswordClickListener(password);
    }

    @Override
    public void onClick(View v) {
        FragIOTResetPassword.access$4000(password, v);
    }
}

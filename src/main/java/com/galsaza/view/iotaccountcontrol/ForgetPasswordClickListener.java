/*
 * Passes each click to FragIOTForgetPassword.access$4100, together with the fragment held since
 * create and the clicked view. The private constructor leaves create as the only entry point.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

final class ForgetPasswordClickListener implements View.OnClickListener {

    private final FragIOTForgetPassword password;

    private ForgetPasswordClickListener(FragIOTForgetPassword password) {
        this.password = password;
    }

    public static View.OnClickListener create(FragIOTForgetPassword password) {
        return new ForgetPasswordClickListener(password);
    }

    @Override
    public void onClick(View v) {
        FragIOTForgetPassword.access$4100(password, v);
    }
}

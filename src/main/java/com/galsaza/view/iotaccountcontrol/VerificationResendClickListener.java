/*
 * Resends a code only in the login or change-password flow. In sign-up, where setupViews turns
 * this text into a notice showing the country code, a tap does nothing.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

final class VerificationResendClickListener implements View.OnClickListener {

    private final FragIOTVerification verification;

    private VerificationResendClickListener(FragIOTVerification verification) {
        this.verification = verification;
    }

    public static View.OnClickListener create(FragIOTVerification verification) {
        return new VerificationResendClickListener(verification);
    }

    @Override
    public void onClick(View v) {
        if (verification.isLoginFlow || verification.isChangePasswordFlow) {
            verification.resendCode();
        }
    }
}

/*
 * Handles the Next tap on FragIOTVerification through its package-visible fields. A blank code
 * only shows a toast; otherwise the keyboard is hidden and the flow chooses the next step. The
 * login and change-password flows open a new FragIOTResetPassword carrying the code, with true
 * passed to replaceFragment, while sign-up sends the code to the server through verifyCode.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;

final class VerificationNextClickListener implements View.OnClickListener {

    private final FragIOTVerification verification;

    private VerificationNextClickListener(FragIOTVerification verification) {
        this.verification = verification;
    }

    public static View.OnClickListener create(FragIOTVerification verification) {
        return new VerificationNextClickListener(verification);
    }

    @Override
    public void onClick(View v) {
        // Stored untrimmed, so verifyCode and setVerifyCode receive exactly what was typed,
        // surrounding spaces included; the blank check below still rejects text made only of
        // spaces.
        verification.confirmCode = verification.codeInput.getText().toString();
        if (StringUtils.isBlank(verification.confirmCode)) {
            WAApplication.instance.showToast(verification.getActivity(), true, SkinHelper.lookupString("Please enter confirm code."));
        } else {
            verification.hideKeyboard(verification.codeInput);
            if (verification.isLoginFlow) {
                FragIOTResetPassword resetPassword = new FragIOTResetPassword();
                resetPassword.setLoginMode(verification.isLoginFlow);
                resetPassword.setVerifyCode(verification.confirmCode);
                ((AccountLoginActivity) verification.getActivity()).replaceFragment(resetPassword, true);
            } else if (verification.isChangePasswordFlow) {
                FragIOTResetPassword resetPassword = new FragIOTResetPassword();
                resetPassword.setChangePasswordMode(verification.isChangePasswordFlow);
                resetPassword.setVerifyCode(verification.confirmCode);
                ((AccountLoginActivity) verification.getActivity()).replaceFragment(resetPassword, true);
            } else {
                verification.verifyCode();
            }
        }
    }
}

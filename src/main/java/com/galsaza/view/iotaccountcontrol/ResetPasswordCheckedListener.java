/*
 * Adapts a checked-state change on a compound button into a call to lambda$onHiddenChanged$3 on
 * the FragIOTResetPassword given to create, passing the button and its new state through
 * unchanged.
 */
package com.galsaza.view.iotaccountcontrol;

import android.widget.CompoundButton;

final class ResetPasswordCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final FragIOTResetPassword fragment;

    private ResetPasswordCheckedListener(FragIOTResetPassword fragment) {
        this.fragment = fragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(FragIOTResetPassword fragment) {
        return new ResetPasswordCheckedListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.lambda$onHiddenChanged$3(buttonView, isChecked);
    }
}

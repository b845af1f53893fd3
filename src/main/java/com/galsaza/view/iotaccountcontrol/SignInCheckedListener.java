/*
 * Forwards each checked-state change of a compound button to lambda$onHiddenChanged$3 on the
 * FragIOTSignIn supplied to create, passing the button and the new state through unchanged.
 */
package com.galsaza.view.iotaccountcontrol;

import android.widget.CompoundButton;

final class SignInCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final FragIOTSignIn fragment;

    private SignInCheckedListener(FragIOTSignIn fragment) {
        this.fragment = fragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(FragIOTSignIn fragment) {
        return new SignInCheckedListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.lambda$onHiddenChanged$3(buttonView, isChecked);
    }
}

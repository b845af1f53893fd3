/*
 * Forwards a click to lambda$onHiddenChanged$6 of the FragIOTSignIn captured at creation; the
 * listener keeps no state beyond that fragment reference, so one instance can serve repeated
 * clicks.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

final class SignInThirdClickListener implements View.OnClickListener {
    private final FragIOTSignIn fragment;

    private SignInThirdClickListener(FragIOTSignIn fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragIOTSignIn fragment) {
        return new SignInThirdClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.lambda$onHiddenChanged$6(view);
    }
}

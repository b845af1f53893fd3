/*
 * Turns a view click into a call to lambda$onHiddenChanged$4 on the FragIOTSignIn given to create,
 * handing over the clicked view.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

final class SignInClickListener implements View.OnClickListener {
    private final FragIOTSignIn fragment;

    private SignInClickListener(FragIOTSignIn fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragIOTSignIn fragment) {
        return new SignInClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.lambda$onHiddenChanged$4(view);
    }
}

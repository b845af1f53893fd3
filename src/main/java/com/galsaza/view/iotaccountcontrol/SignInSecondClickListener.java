/*
 * Routes each click on the view it is attached to into lambda$onHiddenChanged$5 of the
 * FragIOTSignIn passed to create, which receives the clicked view.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

final class SignInSecondClickListener implements View.OnClickListener {
    private final FragIOTSignIn fragment;

    private SignInSecondClickListener(FragIOTSignIn fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragIOTSignIn fragment) {
        return new SignInSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.lambda$onHiddenChanged$5(view);
    }
}

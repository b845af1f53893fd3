/*
 * Hands each click to FragIOTBindSuccess.access$3400, passing the fragment held since create and
 * the clicked view. The private constructor makes create the only way to build one.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

final class BindSuccessAltClickListener implements View.OnClickListener {

    private final FragIOTBindSuccess success;

    private BindSuccessAltClickListener(FragIOTBindSuccess success) {
        this.success = success;
    }

    public static View.OnClickListener create(FragIOTBindSuccess success) {
        return new BindSuccessAltClickListener(success);
    }

    @Override
    public void onClick(View v) {
        FragIOTBindSuccess.access$3400(success, v);
    }
}

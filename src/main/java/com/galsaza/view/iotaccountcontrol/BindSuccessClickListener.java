/*
 * Hands each click to FragIOTBindSuccess.access$3300, passing the stored fragment and the clicked
 * view. create, backed by a private constructor, is the only way in.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

final class BindSuccessClickListener implements View.OnClickListener {

    private final FragIOTBindSuccess success;

    private BindSuccessClickListener(FragIOTBindSuccess success) {
        this.success = success;
    }

    public static View.OnClickListener create(FragIOTBindSuccess success) {
        return new BindSuccessClickListener(success);
    }

    @Override
    public void onClick(View v) {
        FragIOTBindSuccess.access$3300(success, v);
    }
}

/*
 * Hands each click to FragIOTBindSuccess.access$3500, passing the stored fragment and the view
 * that was clicked. create, backed by a private constructor, builds every instance.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

final class BindSuccessThirdClickListener implements View.OnClickListener {

    private final FragIOTBindSuccess success;

    private BindSuccessThirdClickListener(FragIOTBindSuccess success) {
        this.success = success;
    }

    public static View.OnClickListener create(FragIOTBindSuccess success) {
        return new BindSuccessThirdClickListener(success);
    }

    @Override
    public void onClick(View v) {
        FragIOTBindSuccess.access$3500(success, v);
    }
}

/*
 * Another click listener for a FragDirectInputPassword. It forwards clicks, with the clicked view,
 * to FragDirectInputPassword.access$3400 instead of access$3300, and instances come from of.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.view.View;

final class InputPasswordSecondClickListener implements View.OnClickListener {
    private final FragDirectInputPassword owner;

    private InputPasswordSecondClickListener(FragDirectInputPassword owner) {
        this.owner = owner;
    }

    public static View.OnClickListener of(FragDirectInputPassword owner) {
        return new InputPasswordSecondClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        FragDirectInputPassword.access$3400(owner, v);
    }
}

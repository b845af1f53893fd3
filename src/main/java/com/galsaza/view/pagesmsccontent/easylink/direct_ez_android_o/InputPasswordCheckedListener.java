/*
 * Checked-change listener for a compound button on a FragDirectInputPassword page. Whenever the
 * checked state changes, it passes the button and its new state to
 * FragDirectInputPassword.access$3500 with the owner.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.widget.CompoundButton;

final class InputPasswordCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final FragDirectInputPassword owner;

    private InputPasswordCheckedListener(FragDirectInputPassword owner) {
        this.owner = owner;
    }

    public static CompoundButton.OnCheckedChangeListener of(FragDirectInputPassword owner) {
        return new InputPasswordCheckedListener(owner);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       FragDirectInputPassword.access$3500(owner, buttonView, isChecked);


    }
}

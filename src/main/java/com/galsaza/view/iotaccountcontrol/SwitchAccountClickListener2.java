/*
 * Delegates each click to lambda$initButton$2 on the FragIOTSwitchAccount passed to create; the
 * constructor is private, so create is the only way to obtain an instance.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

final class SwitchAccountClickListener2 implements View.OnClickListener {
    private final FragIOTSwitchAccount fragment;

    private SwitchAccountClickListener2(FragIOTSwitchAccount fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FragIOTSwitchAccount fragment) {
        return new SwitchAccountClickListener2(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.lambda$initButton$2(view);
    }
}

package com.galsaza.view.iotaccountcontrol;

import android.view.View;

/**
 * Forwards a click to FragIOTSwitchAccount through access$3700, passing the clicked view.
 */
final class SwitchAccountClickListener implements View.OnClickListener {

    private final FragIOTSwitchAccount account;

    private SwitchAccountClickListener(FragIOTSwitchAccount account) {
        this.account = account;
    }

    public static View.OnClickListener create(FragIOTSwitchAccount account) {
        return new SwitchAccountClickListener(account);
    }

    @Override
    public void onClick(View v) {
        FragIOTSwitchAccount.access$3700(this.account, v);
    }
}

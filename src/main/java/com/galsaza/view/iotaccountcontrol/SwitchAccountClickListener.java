/*
 * Ignores the clicked view and calls switchAccount on the FragIOTSwitchAccount given to create.
 * The private constructor makes create the only way to obtain an instance.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

/**
 * Forwards a click to FragIOTSwitchAccount.switchAccount.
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
        this.account.switchAccount();
    }
}

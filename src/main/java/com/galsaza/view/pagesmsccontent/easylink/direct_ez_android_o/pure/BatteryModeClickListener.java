/*
 * Forwards each click to FragDirectPureBatteryMode.access$3900 with the fragment captured in
 * create and the clicked view. The constructor is private, so create is the only way to build one.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.view.View;

final class BatteryModeClickListener implements View.OnClickListener {
    private final FragDirectPureBatteryMode owner;

    private BatteryModeClickListener(FragDirectPureBatteryMode owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FragDirectPureBatteryMode owner) {
        return new BatteryModeClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        FragDirectPureBatteryMode.access$3900(owner, view);
    }
}

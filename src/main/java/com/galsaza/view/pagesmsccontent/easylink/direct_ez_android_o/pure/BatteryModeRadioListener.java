/*
 * Forwards each RadioGroup checked-change, with the group and the newly checked id, to
 * FragDirectPureBatteryMode.access$3800 on the fragment captured in create. It holds no state
 * beyond that owner.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.widget.RadioGroup;

final class BatteryModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final FragDirectPureBatteryMode owner;

    private BatteryModeRadioListener(FragDirectPureBatteryMode owner) {
        this.owner = owner;
    }

    public static RadioGroup.OnCheckedChangeListener create(FragDirectPureBatteryMode owner) {
        return new BatteryModeRadioListener(owner);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        FragDirectPureBatteryMode.access$3800(owner, radioGroup, i);
    }
}

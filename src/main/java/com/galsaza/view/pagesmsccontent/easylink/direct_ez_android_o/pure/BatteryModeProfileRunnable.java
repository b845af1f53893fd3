/*
 * Captures a FragDirectPureBatteryMode$3 owner and an AlexaProfileInfo in create. When run, it
 * hands both to FragDirectPureBatteryMode$3.access$3400, so the profile delivered is always the
 * one fixed at creation time.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import com.galsaza.model.amazon.AlexaProfileInfo;

final class BatteryModeProfileRunnable implements Runnable {
    private final FragDirectPureBatteryMode$3 owner;
    private final AlexaProfileInfo profile;

    private BatteryModeProfileRunnable(FragDirectPureBatteryMode$3 owner, AlexaProfileInfo profile) {
        this.owner = owner;
        this.profile = profile;
    }

    public static Runnable create(FragDirectPureBatteryMode$3 owner, AlexaProfileInfo profile) {
        return new BatteryModeProfileRunnable(owner, profile);
    }

    @Override
    public void run() {
        FragDirectPureBatteryMode$3.access$3400(owner, profile);
    }
}

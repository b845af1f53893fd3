/*
 * Forwards every checked-change event of a RadioGroup, with the group and the newly checked id, to
 * FragEnergySavingMode.access$3500, together with the fragment captured by create.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.widget.RadioGroup;

/**
 * A check change listener on energy saving mode fragment.
 */
final class EnergySavingModeCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final FragEnergySavingMode fragment;

    private EnergySavingModeCheckListener(FragEnergySavingMode fragment) {
        this.fragment = fragment;
    }

    public static RadioGroup.OnCheckedChangeListener create(FragEnergySavingMode fragment) {
        return new EnergySavingModeCheckListener(fragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is forwarded as RadioGroup reports it, including -1 when the check is cleared.
        FragEnergySavingMode.access$3500(fragment, group, checkedId);
    }
}

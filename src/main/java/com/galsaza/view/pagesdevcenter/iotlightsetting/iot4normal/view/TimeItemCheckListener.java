/*
 * A single stateless instance, shared by every adapter, writes each time-row switch change into
 * its IOT4NormalTimeItem; the schedule sender later reads that flag to choose between schedule and
 * end commands.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeItem;

final class TimeItemCheckListener implements IOT4NormalTimeLightSwitchAdapter.OnTimeSwitchListener {

    private static final TimeItemCheckListener INSTANCE = new TimeItemCheckListener();

    private TimeItemCheckListener() {

    }

    public static IOT4NormalTimeLightSwitchAdapter.OnTimeSwitchListener getInstance() {

        return INSTANCE;
    }

    @Override
    public void onSwitchChanged(boolean isChecked, IOT4NormalTimeItem timeItem) {

        timeItem.setChecked(isChecked);
    }
}

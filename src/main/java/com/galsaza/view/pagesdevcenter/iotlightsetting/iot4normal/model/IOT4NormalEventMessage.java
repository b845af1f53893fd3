package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

import java.util.List;

/**
 * The days picked for the schedule row of the given type.
 */
public class IOT4NormalEventMessage {

    private final int type;
    private final List<IOT4NormalWeekdayItem> mCurrList;

    public IOT4NormalEventMessage(int type, List<IOT4NormalWeekdayItem> mCurrList) {
        this.type = type;
        // Keeps the caller's list, not a copy. FragIOT4NormalRate passes its own weekdays list,
        // which it clears on each rebuild.
        this.mCurrList = mCurrList;
    }

    public int getType() {
        return type;
    }

    public List<IOT4NormalWeekdayItem> getmCurrList() {
        return mCurrList;
    }
}

package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

import java.util.List;

public interface OnUpEventsListener {

    /**
     * data is never null; an unreadable body gives an empty instance.
     */
    void onSuccess(EventBackData data);

    /** The reporting credentials ran out; expireMsg holds the events that were not sent. */
    void onExpire(List<String> expireMsg);

    void onError(String errorMsg);
}

package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

public interface OnUpEventListener {

    /**
     * data is never null; an unreadable body gives an empty instance.
     */
    void onSuccess(EventBackData data);

    void onError(String errorMsg);

    /** The reporting credentials ran out; expireMsg is the event that was not sent. */
    void onExpire(String expireMsg);
}

package com.galsaza.action.vtuner;

import com.galsaza.model.vtuner.VTunerBaseItem;

import java.util.List;

/**
 * Result of a vTuner list request.
 */
public interface StationListCallback {

    /**
     * Called on the HTTP client's thread; items keep document order and may be empty.
     */
    void onItems(List<VTunerBaseItem> items);

    /**
     * Receives network failures, non-2xx statuses and XML errors.
     */
    void onError(Throwable error);
}

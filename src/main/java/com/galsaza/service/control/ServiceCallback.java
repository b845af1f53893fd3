package com.galsaza.service.control;

import java.util.Map;

/**
 * Outcome of one device command: the action's output map on success, the cause on failure.
 */
public interface ServiceCallback<T extends Map> {

    /**
     * T is bounded by the raw Map type, so any map type fits.
     */
    void onSuccess(T data);

    void onFailure(Throwable error);
}

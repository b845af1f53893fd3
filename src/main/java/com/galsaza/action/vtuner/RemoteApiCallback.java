package com.galsaza.action.vtuner;

/**
 * Result of a vTuner request without a list (token, favourite add/remove).
 */
public interface RemoteApiCallback {

    /**
     * Called on the HTTP client's thread, not the UI thread.
     */
    void onSuccess();

    /**
     * Receives network failures, non-2xx statuses and parse errors.
     */
    void onError(Throwable error);
}

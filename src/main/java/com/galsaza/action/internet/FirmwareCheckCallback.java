package com.galsaza.action.internet;

/**
 * Told whether the speaker reached the internet (true) before a firmware update.
 */
public interface FirmwareCheckCallback {
    /**
     * false is passed whenever the check fails, whatever the cause.
     */
    void onResult(boolean success);
}

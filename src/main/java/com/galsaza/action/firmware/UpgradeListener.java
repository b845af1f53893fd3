package com.galsaza.action.firmware;

/**
 * Progress of a firmware upgrade of {@link FirmwareUpdate}.
 */
public interface UpgradeListener {

    void onStart();

    /** The upgrade could not be started. */
    void onFailure();

    /** The speaker does not know the download-status command. */
    void onUnknownCommand();

    void onStatus(FirmwareStatus status, String body);

    /** The upgrade failed; status and body are null when the speaker stopped answering. */
    void onError(FirmwareStatus status, String body);

    void onTimeout();

    void onCompleted();
}

package com.galsaza.view.pagesdevconfig;

import android.app.Activity;

import com.galsaza.action.firmware.FirmwareStatus;
import com.galsaza.action.firmware.FirmwareUpdate;
import com.galsaza.action.firmware.UpgradeListener;
import com.galsaza.model.DeviceItem;

/**
 * Firmware upgrade of one speaker of the upgrade list, reported as a {@link ProgressCallback}.
 * After cancel() nothing more is reported.
 */
public class UpgradeTask {

    private final Activity activity;
    private volatile boolean cancelled = false;

    public UpgradeTask(Activity activity) {
        this.activity = activity;
    }

    public void start(DeviceItem device, final ProgressCallback callback) {
        FirmwareUpdate.startUpdate(device, new UpgradeListener() {
            @Override
            public void onStart() {
                report(0, 0);
            }

            @Override
            public void onFailure() {
                report(-1, 0);
            }

            @Override
            public void onUnknownCommand() {
                report(-3, 0);
            }

            @Override
            public void onStatus(FirmwareStatus status, String body) {
                report(0, status.progress);
            }

            @Override
            public void onError(FirmwareStatus status, String body) {
                report(-3, 0);
            }

            @Override
            public void onTimeout() {
                report(-2, 0);
            }

            @Override
            public void onCompleted() {
                report(2, 100);
            }

            private void report(int status, int progress) {
                if (!cancelled) {
                    callback.onProgress(status, progress);
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}

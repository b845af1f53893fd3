/*
 * Turns each list action into one controller command and routes the reply to the view through a
 * main-looper handler. Refresh hands the history list to the view. Connect, forget and disconnect
 * share Done, which hides the loading indicator and asks the view to refresh, so the list is
 * reread after every such command, failed or not.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.callback.BTCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.controller.BTController;
import com.galsaza.view.pagesdevconfig.bt_transmitter.controller.BTHttpController;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

import java.util.List;

/**
 * Drives the paired-device screen through the speaker's Bluetooth commands; view calls run on
 * the main thread.
 */
public class BTPresenterImpl implements BTPresenter {

    private final BTCallback view;
    private final BTController controller = new BTHttpController();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BTPresenterImpl(BTCallback view) {
        this.view = view;
    }

    @Override
    public void refreshDeviceList(DeviceItem device, BTDeviceItem btDevice) {
        controller.getHistory(device, btDevice, new BTResultAdapter() {
            @Override
            public void onDeviceList(final List<BTDeviceItem> deviceList) {
                // A failed history read leaves the list unchanged, since onError keeps the
                // adapter's empty default.
                handler.post(() -> view.updateDevices(deviceList));
            }
        });
    }

    @Override
    public void connectDevice(DeviceItem device, BTDeviceItem btDevice) {
        view.showStartingConnection();
        controller.connectA2dp(device, btDevice, new Done());
    }

    @Override
    public void forgetDevice(DeviceItem device, BTDeviceItem btDevice) {
        // Forget shows no progress step of its own, unlike connect and disconnect, yet Done still
        // calls hideLoading.
        controller.deleteHistory(device, btDevice, new Done());
    }

    @Override
    public void disconnectDevice(DeviceItem device, BTDeviceItem btDevice) {
        view.showDisconnecting();
        controller.disconnectA2dp(device, btDevice, new Done());
    }

    /** Hides the loading indicator and asks for a fresh list; a failed connect shows an error. */
    private class Done extends BTResultAdapter {
        @Override
        public void onStatus(BTCallbackStatus status) {
            handler.post(() -> {
                view.hideLoading();
                view.requestRefresh();
            });
        }

        @Override
        public void onError(BTCallbackStatus status, Exception e) {
            handler.post(() -> {
                view.hideLoading();
                // Only a failed connect shows the message; the command is recognised by its
                // request URL, so a null status or one with no URL shows nothing.
                if (status != null && status.mRequestUrl != null && status.mRequestUrl.contains("command=connectbta2dpsynk")) {
                    view.showErrorMessage("pairing failed");
                }
                view.requestRefresh();
            });
        }
    }
}

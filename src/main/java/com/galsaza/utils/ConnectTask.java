package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.calvato.WifiUtils;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;

/**
 * After a speaker was sent to a router: moves the phone onto that router's network and waits
 * until the speaker (by uuid) shows up there.
 */
public class ConnectTask extends Thread {

    /** How long joining the network and finding the speaker may take, in ms. */
    private static final long TIMEOUT_MS = 60000L;
    /**
     * Pause between checks; each check also takes time, so at most about 30 fit into TIMEOUT_MS.
     */
    private static final long POLL_MS = 2000L;

    /**
     * Called on the task's thread.
     */
    public interface Listener {
        void onConnected(DeviceItem item);

        void onFailed();
    }

    private final Context context;
    private final String uuid;
    private final String ssid;
    private final String password;
    private final Listener listener;

    public ConnectTask(Context context, String uuid, String ssid, String password, Listener listener) {
        this.context = context;
        this.uuid = uuid;
        // Quotes are removed once here, and every lookup below uses this form.
        this.ssid = WifiUtils.stripQuotes(ssid);
        this.password = password;
        this.listener = listener;
    }

    @Override
    public void run() {
        PendingTask task = new PendingTask(context);
        // A saved network is reused as it is. An unsaved one seen in the last scan is added with
        // the password. If neither applies, nothing is joined, and the wait below only succeeds if
        // the phone is already on ssid.
        WifiConfiguration saved = WifiUtils.findConfiguredNetwork(context, ssid);
        if (saved != null) {
            task.connectNetwork(saved);
        } else {
            ScanResult scanResult = WifiUtils.findScanResultBySsid(ssid, context);
            if (scanResult != null) {
                task.addAndEnable(task.createConfiguration(ssid, password, WifiUtils.getSecurityType(scanResult)));
            }
        }
        // Both must hold at the same check: the speaker registered by uuid and the phone on ssid.
        // An interrupt ends the wait and reports failure.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            DeviceItem device = DeviceRegistry.getInstance().findDevice(uuid);
            if (device != null && WifiConnector.isConnectedToSsid(context, ssid)) {
                listener.onConnected(device);
                return;
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        listener.onFailed();
    }
}

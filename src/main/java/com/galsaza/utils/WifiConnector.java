package com.galsaza.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;

import com.calvato.WifiUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.zalsabex.SkinHelper;

/**
 * Moves the phone onto the Wi-Fi network named by a device's ssidName (a speaker's hotspot or a
 * router): a saved network is enabled, an open one is added; then it waits for the connection.
 */
public class WifiConnector {

    /** How long a connection may take, in ms. */
    private static final long CONNECT_TIMEOUT_MS = 30000L;
    /**
     * Pause between connection checks; at most about 30 fit within CONNECT_TIMEOUT_MS.
     */
    private static final long POLL_MS = 1000L;

    /**
     * The outcome of {@link #connect}; each is called at most once, on the main thread.
     */
    public static abstract class ConnectionListener {
        /**
         * Empty defaults, so callers override only what they need.
         */
        public void onConnected(DeviceItem device) {
        }

        /** The network was seen but the phone did not join it in time; callers also name it onDisconnected. */
        public void onConnectFailed(DeviceItem device) {
        }

        public void onDisconnected(DeviceItem device) {
        }

        /** The network is neither saved nor in the last scan; callers also name it onConnectRejected or onConnectError. */
        public void onNotFound(DeviceItem device) {
        }

        public void onConnectRejected(DeviceItem device) {
        }

        public void onConnectError(DeviceItem device) {
        }
    }

    /**
     * Marks an object that a connection flow keeps as a listener.
     */
    public interface ConnectionMarker {
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionListener listener;
    private boolean showDialog;

    public WifiConnector(Context context) {
        this.context = context;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Whether a "please wait" dialog shows while connecting (only when created with an activity).
     */
    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * True when the phone is on the Wi-Fi network with that name (quotes ignored).
     */
    public static boolean isConnectedToSsid(Context context, String ssid) {
        WifiInfo info = WifiUtils.getConnectionInfo3(context);
        return info != null && ssid != null && WifiUtils.stripQuotes(ssid).equals(WifiUtils.stripQuotes(info.getSSID()));
    }

    /**
     * The network with that name in the phone's last Wi-Fi scan, or null.
     */
    public ScanResult findScanResultByName(String ssid) {
        return WifiUtils.findScanResultBySsid(WifiUtils.stripQuotes(ssid), context);
    }

    public void connect(final DeviceItem device) {
        final String ssid = WifiUtils.stripQuotes(device.ssidName);
        // Shown at once on the calling thread; finish hides it again on the main thread.
        setDialogShown(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When already on the network nothing is changed, and success is reported straight
                // away.
                if (!isConnectedToSsid(context, ssid)) {
                    WifiConfiguration saved = WifiUtils.findConfiguredNetwork(context, ssid);
                    if (saved != null) {
                        WifiUtils.enableConfiguredNetwork(context, saved);
                    } else if (findScanResultByName(ssid) != null) {
                        PendingTask task = new PendingTask(context);
                        // An unsaved network is joined with an empty password and security type 0.
                        task.addAndEnable(task.createConfiguration(ssid, "", 0));
                    } else {
                        // Neither saved nor scanned: reported as not found, without waiting.
                        finish(device, 2);
                        return;
                    }
                    long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
                    while (!isConnectedToSsid(context, ssid) && System.currentTimeMillis() < deadline) {
                        try {
                            Thread.sleep(POLL_MS);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                // Checked once more after the wait, so a connection made during the last pause
                // still counts as success.
                finish(device, isConnectedToSsid(context, ssid) ? 0 : 1);
            }
        }).start();
    }

    /**
     * Reports 0 connected, 1 failed, 2 not found.
     */
    private void finish(final DeviceItem device, final int result) {
        // listener is read on the main thread, so a listener set after connect still receives the
        // result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setDialogShown(false);
                if (listener == null) {
                    return;
                }
                if (result == 0) {
                    listener.onConnected(device);
                } else if (result == 1) {
                    // Failure calls onConnectFailed and then onDisconnected, so a listener
                    // overriding both hears it twice.
                    listener.onConnectFailed(device);
                    listener.onDisconnected(device);
                } else {
                    // All three are called, so overriding any one of them is enough.
                    listener.onNotFound(device);
                    listener.onConnectRejected(device);
                    listener.onConnectError(device);
                }
            }
        });
    }

    private void setDialogShown(boolean shown) {
        // The dialog needs an Activity; with any other context it is skipped even when showDialog
        // is set.
        if (showDialog && context instanceof Activity) {
            WAApplication.instance.showLoading((Activity) context, shown,
                    shown ? SkinHelper.lookupString("adddevice_Please_wait") : null);
        }
    }
}

// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the speaker search.
package com.baidu.duer.smartmate.duerlink.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.out.DuerDevice;

import java.util.ArrayList;

/**
 * Searches for speakers. The speakers' discovery protocols are not part of this build, so a LAN
 * search finds none and ends with onDiscoveryComplete(empty list) after its time, and a Bluetooth
 * search fails with BLE_NOT_AVAILABLE.
 */
public class DuerlinkDiscoveryManager {
    /** How long a LAN search runs when no time is given, in ms. */
    static final int DEFAULT_TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingLan;

    public DuerlinkDiscoveryManager(Context context) {
    }

    public void startLanDiscovery(IDuerlinkLanDiscoveryListener listener) {
        startLanDiscovery(DEFAULT_TIMEOUT_MS, listener);
    }

    public synchronized void startLanDiscovery(int timeoutMs, final IDuerlinkLanDiscoveryListener listener) {
        stopLanDiscovery();
        pendingLan = () -> listener.onDiscoveryComplete(new ArrayList<DuerDevice>());
        mainHandler.postDelayed(pendingLan, Math.max(0, timeoutMs));
    }

    public synchronized void stopLanDiscovery() {
        if (pendingLan != null) {
            mainHandler.removeCallbacks(pendingLan);
            pendingLan = null;
        }
    }

    public void startBleDiscovery(final IDuerlinkBleDiscoveryListener listener) {
        mainHandler.post(() -> listener.onDiscoveryFail(DuerlinkBleDiscoveryError.BLE_NOT_AVAILABLE));
    }

    public void stopBleDiscovery() {
    }
}

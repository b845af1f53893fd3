/*
 * A process-wide singleton holding at most one connectivity BroadcastReceiver. When a non-sticky
 * CONNECTIVITY_ACTION broadcast finds the active network is a connected Wi-Fi one, it starts a new
 * thread running StatisticConfigure.getFaliReport. Register and unregister are synchronized and
 * share the receiver field, which a successful registration sets and unregistering clears.
 */
package com.zentalia.statisticslibrary.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentalia.statisticslibrary.StatisticConfigure;

/**
 * Sends what is still stored (events and log uploads) each time Wi-Fi connects.
 */
public class StatisticsWiFiTools {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final StatisticsWiFiTools instance = new StatisticsWiFiTools();

    private BroadcastReceiver receiver;

    public static StatisticsWiFiTools getInstance() {
        return instance;
    }

    /** Registers once; later calls do nothing until unRegisterWiFiReceiver. */
    public synchronized void registerWiFiReceiver(Application application) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast delivered on registration is the current state, not a change.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                // getActiveNetworkInfo returns null with no active network, which the null checks
                // below turn into "do nothing".
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
                if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    LogUtils.i("WIFIRECEIVER", "Wi-Fi connected, sending stored data");
                    // onReceive runs on the main thread, so the sending runs elsewhere. Every
                    // qualifying broadcast starts another thread, so two quick reconnects can send
                    // at the same time.
                    new Thread(StatisticConfigure::getFaliReport).start();
                }
            }
        };
        // The receiver is bound to the Application, so it outlives single activities until
        // unRegisterWiFiReceiver.
        application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unRegisterWiFiReceiver(Application application) {
        if (receiver != null) {
            // Clearing the field lets a later registerWiFiReceiver build and register a new
            // receiver.
            application.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}

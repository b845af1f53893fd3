/*
 * Binds the application to PingService with BIND_AUTO_CREATE and later unbinds it. It shares one
 * static ServiceConnection whose callbacks do nothing; the connection is created on first bind and
 * cleared on unbind.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PingServiceConnector {
    private static ServiceConnection pingConnection = null;
    private static ServiceConnection spareConnection = null;


    public static void bindPingService(Application application) {
        if (pingConnection == null) {
            pingConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
        }
        // bindService runs on every call, even when the shared connection already exists from an
        // earlier bind.
        application.bindService(new Intent(application, PingService.class), pingConnection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindPingService(Application application) {
        if (pingConnection != null) {
            application.unbindService(pingConnection);
            pingConnection = null;
        }
    }
}

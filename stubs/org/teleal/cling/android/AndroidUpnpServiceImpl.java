// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the Android service that runs the UPnP stack while bound.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

    private static int refreshIntervalSeconds;

    private UpnpService upnpService;
    private WifiManager.MulticastLock multicastLock;
    private final Binder binder = new LocalBinder();

    /** Sets the registry refresh interval (seconds) that the next started stack uses. */
    public static void setRefreshInterval(int seconds) {
        refreshIntervalSeconds = seconds;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            multicastLock = wifiManager.createMulticastLock("UpnpService");
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();
        }
        // Sockets must not be opened on the main thread.
        final UpnpService[] created = new UpnpService[1];
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                created[0] = new UpnpService(refreshIntervalSeconds);
            }
        });
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        upnpService = created[0];
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (upnpService != null) {
            upnpService.shutdown();
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
        super.onDestroy();
    }

    /**
     * This binder offers only get, getRegistry and getControlPoint, while Cling's Android binder
     * interface also returns the service configuration.
     */
    private class LocalBinder extends Binder implements AndroidUpnpService {

        @Override
        public UpnpService get() {
            return upnpService;
        }

        @Override
        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        @Override
        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }
}

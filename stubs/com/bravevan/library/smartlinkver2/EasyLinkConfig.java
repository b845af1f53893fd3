// Replacement of the EasyLink (smartlink v2) Wi-Fi setup client of the speaker maker's library
// (not served): sends the phone's current SSID and the given password through EZLink, listens for
// the speaker's stop command (DatagramIO5789) and its answer (DatagramIO18983), and hands each
// answer that EasyLinkNotifier reports to the listeners set here.
package com.bravevan.library.smartlinkver2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bravevan.library.smartlinkver2.easylink.core.EasyLinkNotifier;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ResponseListener18983;
import com.bravevan.library.smartlinkver2.easylink.core.NetUtils;
import com.bravevan.library.smartlinkver2.easylink.core.StopCommandListener;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.wiimu.util.EZLink;

import java.net.InetAddress;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class EasyLinkConfig implements Observer {
    /**
     * Which answers EasyLinkParser accepts; shared by all instances.
     */
    public static ProductType productType = ProductType.MAINMUZO;

    private final Context context;
    private StopCommandListener stopCommandListener;
    /** The ResponseListener18983 of the current run (see startResponseListener). */
    private Thread responseListener;

    private ConfigCallback configCallback;
    private LinkCallback linkCallback;
    private AlibabaLinkCallback alibabaCallback;
    private OnDeviceFoundListener onDeviceFoundListener;
    private AlibabaDeviceListener alibabaDeviceListener;
    private EasyLinkNotifyListener notifyListener;

    public EasyLinkConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setProductType(ProductType type) {
        productType = type;
    }

    public void setCallback(ConfigCallback callback) {
        this.configCallback = callback;
    }

    public void setLinkCallback(LinkCallback callback) {
        this.linkCallback = callback;
    }

    public void setAlibabaCallback(AlibabaLinkCallback callback) {
        this.alibabaCallback = callback;
    }

    public void setOnDeviceFoundListener(OnDeviceFoundListener listener) {
        this.onDeviceFoundListener = listener;
    }

    public void setAlibabaDeviceListener(AlibabaDeviceListener listener) {
        this.alibabaDeviceListener = listener;
    }

    public void setNotifyListener(EasyLinkNotifyListener listener) {
        this.notifyListener = listener;
    }

    /**
     * Starts listening on ports 5789 and 18983 and sending the phone's current SSID with password
     * until the speaker answers or stop is called. Blocks only briefly; sending runs in the
     * background.
     */
    public synchronized void startLink(String password) {
        stop();
        String phoneIp = NetUtils.getWifiIp(context);
        InetAddress phoneAddress = null;
        try {
            phoneAddress = InetAddress.getByName(phoneIp == null ? "0.0.0.0" : phoneIp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EasyLinkNotifier.getInstance().addObserver(this);
        stopCommandListener = new StopCommandListener(context);
        stopCommandListener.startReceiving(phoneAddress);
        responseListener = startResponseListener(phoneAddress);
        try {
            EZLink.start(currentSsid(), password == null ? "" : password,
                    phoneAddress == null ? "0.0.0.0" : phoneAddress.getHostAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startConfig(String password) {
        startLink(password);
    }

    public void sendPassword(String password) {
        startLink(password);
    }

    public void start(String password) {
        startLink(password);
    }

    /**
     * Stops sending and listening.
     */
    public synchronized void stop() {
        stopSending();
        stopReceiving();
    }

    public void stopSending() {
        EZLink.stop();
    }

    public synchronized void stopReceiving() {
        if (stopCommandListener != null) {
            stopCommandListener.stopReceiving();
            stopCommandListener = null;
        }
        if (responseListener != null) {
            try {
                responseListener.getClass().getMethod("stopReceiving").invoke(responseListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            responseListener = null;
        }
    }

    public void stopListening() {
        stopReceiving();
    }

    /**
     * Drops all listeners, so that a late answer reaches nobody.
     */
    public synchronized void reset() {
        configCallback = null;
        linkCallback = null;
        alibabaCallback = null;
        onDeviceFoundListener = null;
        alibabaDeviceListener = null;
        notifyListener = null;
    }

    /**
     * Stops and no longer follows EasyLinkNotifier.
     */
    public void release() {
        stop();
        EasyLinkNotifier.getInstance().deleteObserver(this);
    }

    public void close() {
        release();
    }

    /**
     * EasyLinkNotifier reports an answer: a DEVICE_ON_LINE map goes to every listener set.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof EasyLinkNotifier.NotifyEvent)) {
            return;
        }
        EasyLinkNotifier.NotifyEvent event = (EasyLinkNotifier.NotifyEvent) data;
        if (event.getType() != NotifyType.DEVICE_ON_LINE || !(event.getData() instanceof Map)) {
            return;
        }
        Map deviceInfo = (Map) event.getData();
        synchronized (this) {
            if (configCallback != null) {
                configCallback.onConfigData(deviceInfo);
            }
            if (linkCallback != null) {
                linkCallback.onDeviceFound(deviceInfo);
            }
            if (alibabaCallback != null) {
                alibabaCallback.onDeviceInfo(deviceInfo);
            }
            if (onDeviceFoundListener != null) {
                onDeviceFoundListener.onDeviceFound(deviceInfo);
            }
            if (alibabaDeviceListener != null) {
                alibabaDeviceListener.onDeviceFound(deviceInfo);
            }
            if (notifyListener != null) {
                notifyListener.onNotify(deviceInfo);
            }
        }
    }

    /** Starts ResponseListener18983 (the speaker's answer on port 18983). */
    private Thread startResponseListener(InetAddress address) {
        ResponseListener18983 listener = new ResponseListener18983(context);
        listener.startReceiving(address);
        return listener;
    }

    /**
     * The SSID of the Wi-Fi network the phone is on, without quotes ("" when none).
     */
    private String currentSsid() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}

/*
 * Wraps BLE scanning and connecting behind one object built from the Application context. The work
 * is passed to a BleServiceManager, and the constructor also starts the fastble library singleton.
 * Scans are gated by checkBluetoothState, which reports a numeric failure code to the search
 * callback instead of throwing. Both connect overloads stop any running scan first. The
 * BluetoothDevice overload wraps its argument in a BleDevice2 and takes the same path.
 */
package com.zentalia.ble.service;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zentalia.device.BleDevice2;
import com.zentalia.util.Logger2;

public class BleManager {

    protected BleServiceManager client;

    private android.content.Context context;

    /**
     * config the scanning and wifi configuration parameters.
     */
    public void setConfig(com.zentalia.config.BleConfig config) {
        if (client != null)
            client.applyScanConfig(config);
    }

    /**
     * Replaces the process-wide writer in Logger2, so it changes every Logger2 call, not only
     * those made for this manager.
     */
    public void setLogWriter(Logger2.LogWriter writer) {
        Logger2.setWriter(writer);
    }

    public BleManager(android.content.Context context) {
        // Only an Application is accepted, because fastble's init below takes one; an Activity
        // context throws here.
        if (context == null || !(context instanceof Application)) {
            throw new IllegalArgumentException("Context must be Application!");
        }

        this.context = context;
        client = new BleServiceManager(context);
        // Starts the shared fastble singleton; cleanup destroys it again.
        com.clj.fastble.BleManager.getInstance().init((Application) context);
    }

    /**
     * Runs the checks in a fixed order and keeps the first failure: 5 null context, 4 below
     * Lollipop, 1 no BLE feature, 2 no BluetoothManager, 3 adapter missing or off, 0 ready. For
     * example, an old device with Bluetooth off yields 4, not 3, because the API check comes
     * first.
     */
    private static int checkBluetoothState(Context context, SearchCallback searchCallback) {
        int errorCode = 0;
        if (context == null) {
            errorCode = 5;
        } else {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                errorCode = 4;
            } else {
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    errorCode = 1;
                } else {
                    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (manager == null) {
                        errorCode = 2;
                    } else {
                        BluetoothAdapter adapter = manager.getAdapter();
                        if (adapter == null || !adapter.isEnabled()) {
                            errorCode = 3;
                        }
                    }
                }
            }
        }

        // The callback hears only failures; a zero result is silent.
        if (searchCallback != null && errorCode > 0) {
            searchCallback.onScanFailed(errorCode);
        }
        return errorCode;
    }

    /**
     * 设备是否具备BLE功能,以及蓝牙是否开启
     */
    public static boolean isBluetoothAvailable(Context context) {
        int errorCode = checkBluetoothState(context, null);
        return errorCode == 0;
    }

    /**
     * 开始扫描附带searchCallback
     */
    public void startScan(SearchCallback searchCallback) {
        // A nonzero code has already been sent to searchCallback by the check, so the scan is
        // simply not started.
        if (context != null && checkBluetoothState(context, searchCallback) <= 0) {
            if (client != null)
                client.startSearch(searchCallback);
        }
    }

    /**
     * 设置连接时参数
     */
    public void setConnectConfig(com.zentalia.config.ConnectConfig config) {
        if (client != null)
            client.applyBleConfig(config);
    }

    /**
     * 连接蓝牙设备，携带BleDevice，成功后配网
     *
     * @param device           从搜索设备中拿到的BleDevice
     */
    public void connect(BleDevice2 device,
                        String wifiSsid, String wifiPassword,
                        ErrorCallback configureCallback) {
        stopScan();
        if (client != null) {
            client.connect(device, wifiSsid, wifiPassword, configureCallback);
        }
    }

    /**
     * 连接蓝牙设备，携带BluetoothDevice，成功后配网
     */
    public void connect(BluetoothDevice device,
                        String wifiSsid, String wifiPassword, ErrorCallback configureCallback) {
        stopScan();
        // The address is read from the BluetoothDevice directly, so a null device throws here.
        BleDevice2 device2 = new BleDevice2.Builder()
                .setDevice(device)
                .setAddress(device.getAddress())
                .build();
        connect(device2, wifiSsid, wifiPassword, configureCallback);
    }

    /**
     * 断开蓝牙
     */
    public void disconnect() {
        if (client != null) {
            client.disconnect();
            client.clearCallback();
        }
    }

    /**
     * 结束使用
     */
    public void cleanup() {
        // Destroys only the fastble singleton that the constructor started; the client is left as
        // it is.
        com.clj.fastble.BleManager.getInstance().destroy();
    }

    /**
     * 结束搜索蓝牙设备
     */
    public void stopScan() {
        if (client != null)
            client.stopSearch();
    }
}

package com.galsaza.view.pagesmsccontent.easylink.ble_link.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galsaza.action.log.AppLog;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.callback.BleConnectCallback;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.callback.BleDeviceCallback;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.model.BleDeviceInfo;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.util.BleProtocol;

import java.lang.reflect.Method;
import java.util.List;

@TargetApi(21)
public class BleGattManager {
    String tag = " BleBluetooth ";
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    BluetoothGatt gatt = null;
    BluetoothGattCharacteristic writeCharacteristic = null;
    private BleDeviceCallback scanListener;
    BleConnectCallback stateListener;
    SetupHandler handler;
    private Context context;
    private String ssid;
    private String password;
    private boolean busy = false;
    boolean pwdWritten;
    boolean connected = false;
    int retryCount = 0;
    int maxRetries = 5;
    boolean mtuSet = false;

    private BluetoothDevice device;

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result : results) {
                AppLog.i("BLE-SETUP", tag + "onBatchScanResults: " + result.getDevice().getName());
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            String name = BleProtocol.parseName(result.getScanRecord().getBytes());
            AppLog.i("BLE-SETUP", "Search BLE device, brand: " + name
                    + ", address: " + result.getDevice().getAddress() + " name: " + result.getDevice().getName());
            if (!TextUtils.isEmpty(result.getDevice().getName())) {
                if (name.contains("e\u0006inkp")) {
                    AppLog.i("BLE-SETUP", "Found a supported device, brand: " + name
                            + ", address: " + result.getDevice().getAddress() + " name: " + result.getDevice().getName());

                    if (scanListener != null) {
                        BleDeviceInfo di = new BleDeviceInfo(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(), name);
                        scanListener.onDeviceFound(di);
                        return;
                    }
                }
            }

            SparseArray<byte[]> manfacturedData = result.getScanRecord().getManufacturerSpecificData();
            if (manfacturedData == null || manfacturedData.size() == 0) return;
            for (int i = 0; i < manfacturedData.size(); i++) {
                byte[] mdata = manfacturedData.valueAt(i);
                if (mdata == null) continue;

                String hexName = BleProtocol.toHex(mdata);
                if (!TextUtils.isEmpty(hexName) && hexName.toUpperCase().contains("a118".toUpperCase())) {
                    AppLog.i("BLE-SETUP", "A118 hexName: " + hexName);
                    if (scanListener != null) {
                        BleDeviceInfo di = new BleDeviceInfo(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(), name);
                        di.setDeviceName(hexName);
                        scanListener.onDeviceFound(di);
                        return;
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = BleProtocol.parseName(scanRecord);
            if (!TextUtils.isEmpty(device.getName()) && name.contains("e\u0006inkp") && scanListener != null) {
                BleDeviceInfo di = new BleDeviceInfo(device, rssi, scanRecord, name);
                scanListener.onDeviceFound(di);
            }
            else if (scanRecord != null) {
                String hexName = BleProtocol.toHex(scanRecord);
                if (!TextUtils.isEmpty(hexName) && hexName.toUpperCase().contains("a118".toUpperCase())) {
                    if (scanListener != null) {
                        BleDeviceInfo di = new BleDeviceInfo(device, rssi, scanRecord, name);
                        di.setDeviceName(hexName);
                        scanListener.onDeviceFound(di);
                    }
                }
            }
        }
    };

    private BluetoothGattCallback gattCallback = new BleGattCallback(this);


    /**
     *  Construct this object with contexts
     * @param context Used for getting BluetoothManager and Adapter
     */
    public BleGattManager(Context context) {
        this.context = context.getApplicationContext();
        maxRetries = 100;
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        initHandler();
    }

    private void initHandler() {
        handler = new SetupHandler();
    }

    class SetupHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    AppLog.i("BLE-SETUP", tag + "BLE scan finished");
                    if (scanListener != null) {
                        scanListener.onScanFinished();
                    }
                    break;

                case 2:
                    if (gatt != null) {
                        gatt.requestMtu(200);
                    }
                    scheduleMtuCheck();
                    break;
                case 3:
                    AppLog.i("BLE-SETUP", tag + "MTU setting finished");
                    onMtuReady();
                    break;
                default:
                    break;
            }
        }
    }

    private void scheduleMtuCheck() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mtuSet) {
                    handler.sendEmptyMessage(3);
                }
            }
        }, 3000);
    }

    final void closeGatt() {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt != null) {
                    AppLog.i("BLE-SETUP", "close GATT!");
                    gatt.disconnect();
                    gatt.close();
                }
            }
        });
    }

    final void retryConnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt != null) {
                    AppLog.i("BLE-SETUP", "Failed, close and retry");
                    device = gatt.getDevice();
                    gatt.disconnect();
                    gatt.close();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                            } else {
                                gatt = device.connectGatt(context, false, gattCallback);
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    final void refreshGatt() {

        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                boolean res = ((Boolean) refreshMethod.invoke(gatt));
                AppLog.i("BLE-SETUP", tag + " refreshGatt: " + res);
            }
        } catch (Exception e) {
            AppLog.e("BLE-SETUP", tag + " An exception occured while refreshing device " + e.getLocalizedMessage());
        }
    }

    final void reconnectGatt() {
        // Reconnects the GATT instance that is current at the time of this call
        handler.postDelayed(gatt::connect, 1000);
    }

    private void onMtuReady() {
        if (gatt != null)
            writeDeviceInfo();
        else {
            if (stateListener != null) {
                stateListener.onInfoReceived("Failed, mGatt == null!");
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
            }
        }
    }

    final void writePassword() {
        AppLog.i("BLE-SETUP", tag + " write pwd for speaker with BLE");
        pwdWritten = true;

        String command = BleProtocol.buildNetCommand(ssid, password);
        gatt.setCharacteristicNotification(writeCharacteristic, true);
        writeCharacteristic.setValue(command.getBytes());
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    private void writeDeviceInfo() {
        AppLog.i("BLE-SETUP", tag + " write info for speaker with BLE");
        String command = BleProtocol.buildInfoCommand();
        AppLog.i("BLE-SETUP", tag + " write info for speaker with BLE: " + command);
        gatt.setCharacteristicNotification(writeCharacteristic, true);
        writeCharacteristic.setValue(command.getBytes());
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(writeCharacteristic);
    }

}

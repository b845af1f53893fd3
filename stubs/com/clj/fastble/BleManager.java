// Replacement of the FastBle library (com.clj.fastble, not served) over Android's BLE API
// (android.bluetooth): scan, connect, MTU, notify, write and disconnect, with every callback on the
// main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    /** Client characteristic configuration descriptor, which turns notifications on. */
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** FastBle's default connect timeout, in milliseconds. */
    private static final long CONNECT_TIMEOUT = 10000;
    /** Packet size of a split write: the payload of the default 23-byte MTU. */
    private static final int SPLIT_SIZE = 20;

    private static final BleManager instance = new BleManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    private BluetoothLeScanner scanner;
    private ScanCallback platformScanCallback;
    private BleScanCallback scanCallback;
    private final Map<String, BleDevice> scanResults = new LinkedHashMap<>();
    private final Runnable scanTimeout = this::cancelScan;

    private final Map<String, Connection> connections = new HashMap<>();

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        if (context == null && application != null) {
            context = application;
            BluetoothManager bluetoothManager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        }
    }

    /** The application given to init, or null before it. */
    public Context getContext() {
        return context;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /**
     * Scans for the rule's time; each device is reported once by address, and the whole list when
     * the scan ends. A scan already running makes this one fail at once.
     */
    public void scan(final BleScanCallback callback) {
        // A null callback makes this stub return without doing anything, unlike FastBle, which
        // throws IllegalArgumentException.
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            BluetoothLeScanner leScanner = bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                    ? bluetoothAdapter.getBluetoothLeScanner() : null;
            if (leScanner == null || scanCallback != null) {
                callback.onScanStarted(false);
                return;
            }
            scanner = leScanner;
            scanCallback = callback;
            scanResults.clear();
            platformScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    found(result);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    for (ScanResult result : results) {
                        found(result);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    cancelScan();
                }
            };
            scanner.startScan(platformScanCallback);
            callback.onScanStarted(true);
            if (scanRule.getScanTimeOut() > 0) {
                mainHandler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
            }
        });
    }

    private void found(final ScanResult result) {
        mainHandler.post(() -> {
            BleScanCallback callback = scanCallback;
            if (callback == null || result.getDevice() == null) {
                return;
            }
            String address = result.getDevice().getAddress();
            if (scanResults.containsKey(address)) {
                return;
            }
            byte[] scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
            BleDevice bleDevice = new BleDevice(result.getDevice(), result.getRssi(), scanRecord);
            scanResults.put(address, bleDevice);
            callback.onScanning(bleDevice);
        });
    }

    /** Ends a running scan, which then reports onScanFinished. */
    public void cancelScan() {
        mainHandler.post(() -> {
            mainHandler.removeCallbacks(scanTimeout);
            BleScanCallback callback = scanCallback;
            if (callback == null) {
                return;
            }
            try {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    scanner.stopScan(platformScanCallback);
                }
            } catch (RuntimeException e) {
                // the adapter went off while scanning; the scan has ended anyway
            }
            scanCallback = null;
            platformScanCallback = null;
            scanner = null;
            callback.onScanFinished(new ArrayList<>(scanResults.values()));
        });
    }

    public BleDevice convertBleDevice(BluetoothDevice bluetoothDevice) {
        return new BleDevice(bluetoothDevice);
    }

    /**
     * Connects and discovers the services; success is reported once both are done. A connect that
     * has not finished after ten seconds fails.
     */
    public BluetoothGatt connect(final BleDevice bleDevice, final BleGattCallback callback) {
        // This stub has no null check on callback, unlike FastBle, which throws
        // IllegalArgumentException for a null callback before it checks Bluetooth.
        if (context == null || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            mainHandler.post(() -> callback.onConnectFail(bleDevice, new BleException("Bluetooth not enable!")));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            mainHandler.post(() -> callback.onConnectFail(bleDevice, new BleException("Not Found Device Exception Occurred!")));
            return null;
        }
        final Connection connection = new Connection(bleDevice, callback);
        Connection previous;
        synchronized (connections) {
            previous = connections.put(bleDevice.getMac(), connection);
        }
        if (previous != null) {
            previous.close();
        }
        mainHandler.post(callback::onStartConnect);
        connection.gatt = bleDevice.getDevice().connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE);
        mainHandler.postDelayed(connection.timeout, CONNECT_TIMEOUT);
        return connection.gatt;
    }

    /**
     * This stub passes any mtu to requestMtu, unlike FastBle, which reports onSetMTUFailure at
     * once for a value above 512 or below 23.
     */
    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        Connection connection = connection(bleDevice);
        if (connection == null || !connection.connected) {
            mainHandler.post(() -> callback.onSetMTUFailure(new BleException("This device not connect!")));
            return;
        }
        connection.mtuCallback = callback;
        if (!connection.gatt.requestMtu(mtu)) {
            connection.mtuCallback = null;
            mainHandler.post(() -> callback.onSetMTUFailure(new BleException("gatt requestMtu fail")));
        }
    }

    /** Turns notifications of one characteristic on through its configuration descriptor. */
    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection connection = connection(bleDevice);
        BluetoothGattCharacteristic characteristic = connection != null && connection.connected
                ? characteristic(connection.gatt, serviceUuid, notifyUuid) : null;
        if (characteristic == null) {
            mainHandler.post(() -> callback.onNotifyFailure(new BleException("this characteristic not support notify!")));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION);
        if (!connection.gatt.setCharacteristicNotification(characteristic, true) || descriptor == null) {
            mainHandler.post(() -> callback.onNotifyFailure(new BleException("gatt setCharacteristicNotification fail")));
            return;
        }
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        descriptor.setValue((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.notifyCallbacks.remove(characteristic.getUuid());
            mainHandler.post(() -> callback.onNotifyFailure(new BleException("gatt writeDescriptor fail")));
        }
    }

    /**
     * Writes data to one characteristic; with split, in packets of 20 bytes, each written after the
     * one before it is acknowledged.
     */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, boolean split,
                      BleWriteCallback callback) {
        if (data == null) {
            mainHandler.post(() -> callback.onWriteFailure(new BleException("data is Null!")));
            return;
        }
        Connection connection = connection(bleDevice);
        BluetoothGattCharacteristic characteristic = connection != null && connection.connected
                ? characteristic(connection.gatt, serviceUuid, writeUuid) : null;
        if (characteristic == null) {
            mainHandler.post(() -> callback.onWriteFailure(new BleException("this characteristic not support write!")));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        if (split && data.length > SPLIT_SIZE) {
            for (int start = 0; start < data.length; start += SPLIT_SIZE) {
                packets.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + SPLIT_SIZE)));
            }
        } else {
            packets.add(data);
        }
        connection.write = new Write(characteristic, packets, callback);
        connection.writeNext();
    }

    /** Disconnects on request; the connection's callback then reports an active disconnect. */
    public void disconnect(BleDevice bleDevice) {
        Connection connection = connection(bleDevice);
        if (connection != null) {
            connection.activeDisconnect = true;
            if (connection.gatt != null) {
                connection.gatt.disconnect();
            }
        }
    }

    /** Stops scanning and closes every connection. */
    public void destroy() {
        cancelScan();
        List<Connection> all;
        synchronized (connections) {
            all = new ArrayList<>(connections.values());
            connections.clear();
        }
        for (Connection connection : all) {
            connection.close();
        }
    }

    private Connection connection(BleDevice bleDevice) {
        if (bleDevice == null) {
            return null;
        }
        synchronized (connections) {
            return connections.get(bleDevice.getMac());
        }
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String serviceUuid, String characteristicUuid) {
        if (gatt == null || serviceUuid == null || characteristicUuid == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        return service != null ? service.getCharacteristic(UUID.fromString(characteristicUuid)) : null;
    }

    private static class Write {
        final BluetoothGattCharacteristic characteristic;
        final List<byte[]> packets;
        final BleWriteCallback callback;
        int written;

        Write(BluetoothGattCharacteristic characteristic, List<byte[]> packets, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.packets = packets;
            this.callback = callback;
        }
    }

    /** One device's GATT connection and the callbacks of the operations on it. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        volatile boolean connected;
        volatile boolean activeDisconnect;
        boolean finished;
        BleMtuChangedCallback mtuCallback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        Write write;
        final Runnable timeout = () -> fail("Timeout Exception Occurred!");

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!gatt.discoverServices()) {
                    mainHandler.post(() -> fail("GATT discover services exception occurred!"));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mainHandler.post(() -> {
                    if (connected) {
                        connected = false;
                        forget();
                        gatt.close();
                        callback.onDisConnected(activeDisconnect, bleDevice, gatt, status);
                    } else {
                        fail("Gatt Exception Occurred! status " + status);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mainHandler.post(() -> {
                if (finished) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail("GATT discover services exception occurred! status " + status);
                    return;
                }
                finished = true;
                connected = true;
                mainHandler.removeCallbacks(timeout);
                callback.onConnectSuccess(bleDevice, gatt, status);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            mainHandler.post(() -> {
                BleMtuChangedCallback mtuChanged = mtuCallback;
                mtuCallback = null;
                if (mtuChanged == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mtuChanged.onMtuChanged(mtu);
                } else {
                    mtuChanged.onSetMTUFailure(new BleException("Gatt Exception Occurred! status " + status));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!CLIENT_CONFIGURATION.equals(descriptor.getUuid())) {
                return;
            }
            final UUID uuid = descriptor.getCharacteristic().getUuid();
            mainHandler.post(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
                if (notifyCallback == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notifyCallback.onNotifySuccess();
                } else {
                    notifyCallbacks.remove(uuid);
                    notifyCallback.onNotifyFailure(new BleException("Gatt Exception Occurred! status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            final byte[] value = characteristic.getValue();
            mainHandler.post(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
                if (notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(value);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mainHandler.post(() -> {
                Write current = write;
                if (current == null || !current.characteristic.getUuid().equals(characteristic.getUuid())) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    write = null;
                    current.callback.onWriteFailure(new BleException("Gatt Exception Occurred! status " + status));
                    return;
                }
                byte[] packet = current.packets.get(current.written);
                current.written++;
                current.callback.onWriteSuccess(current.written, current.packets.size(), packet);
                if (current.written < current.packets.size()) {
                    writeNext();
                } else {
                    write = null;
                }
            });
        }

        void writeNext() {
            Write current = write;
            current.characteristic.setValue(current.packets.get(current.written));
            if (!gatt.writeCharacteristic(current.characteristic)) {
                write = null;
                mainHandler.post(() -> current.callback.onWriteFailure(new BleException("gatt writeCharacteristic fail")));
            }
        }

        /** Reports a connect that did not succeed, once, and closes it. */
        void fail(String description) {
            if (finished) {
                return;
            }
            finished = true;
            mainHandler.removeCallbacks(timeout);
            forget();
            close();
            callback.onConnectFail(bleDevice, new BleException(description));
        }

        private void forget() {
            synchronized (connections) {
                if (connections.get(bleDevice.getMac()) == this) {
                    connections.remove(bleDevice.getMac());
                }
            }
        }

        void close() {
            mainHandler.removeCallbacks(timeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }
    }
}

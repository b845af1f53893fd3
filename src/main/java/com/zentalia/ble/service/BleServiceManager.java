/*
 * Finds nearby BLE devices, connects to a chosen one and sends it Wi-Fi credentials over a GATT
 * characteristic, then turns the device's notification replies into success or error callbacks.
 * Scanning goes through the FastBle library when BleConfig.verbose is true and through the
 * platform BluetoothLeScanner otherwise. In both cases each result is matched against BleFilters
 * by advertised name, with manufacturer data as a fallback, and then reported to the search
 * callback and the scan listener. After a connect, the GATT steps run on a background looper in a
 * fixed timed order: service lookup, MTU request, notify subscription, then payload writes. That
 * order matters because the resolved serviceUuid and characteristicUuid fields are what the later
 * notify and write steps read.
 */
package com.zentalia.ble.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.zentalia.config.BleConfig;
import com.zentalia.config.ConnectConfig;
import com.zentalia.device.BleDevice2;
import com.zentalia.listener.ConnectStateListener;
import com.zentalia.listener.ScanListener;
import com.zentalia.message.JsonUtils;
import com.zentalia.message.MessageCallback;
import com.zentalia.util.BleFilters;
import com.zentalia.util.BleUtils;
import com.zentalia.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the scan and connection state for one device session at a time; the fields below are
 * overwritten by each new search or connect.
 */
public class BleServiceManager {

    private static final String TAG = "LPBLEServiceManager";

    /**
     * Used to reach the system Bluetooth service in the constructor and to build the info payload
     * sent after connecting.
     */
    private Context context;
    /**
     * Runs connectGatt on the main looper; every other deferred step goes to workHandler.
     */
    private Handler mainHandler;
    /**
     * Single background looper that runs the scan timeout, the delayed GATT steps and the connect
     * retries one after another, so the delays passed to postDelayed set their order.
     */
    private Handler workHandler;
    /**
     * Set by connect and cleared by clearCallback; the notify handler also checks with instanceof
     * whether it is a DataCallback, DeviceFoundCallback or ResponseCallback to choose how replies
     * are delivered.
     */
    private ErrorCallback callback;
    ConnectStateListener connectListener;
    ScanListener scanListener;
    /**
     * Guards startScan and stopScan so that a second start or stop call does nothing until the
     * state has changed.
     */
    private boolean scanning;
    /**
     * A ScanDeviceCallback receives the raw BluetoothDevice and takes precedence over a
     * DeviceReadyListener, which receives a built BleDevice2.
     */
    private SearchCallback searchCallback;
    private BluetoothLeScanner leScanner;
    /**
     * Platform scan callback, created lazily by startScan and reset to null by stopScan, so each
     * platform scan session gets a fresh instance.
     */
    private ScanCallback scanCallback;
    /**
     * Empty until resolveServices finds a matching service; enableNotify and writeCommand do
     * nothing while this or characteristicUuid is empty.
     */
    private String serviceUuid = "";
    private String characteristicUuid = "";
    /**
     * Kept so the delayed write step can build the Wi-Fi payload after the connection succeeds.
     */
    private String ssid = "";
    private String password = "";
    /**
     * Its address is copied into the device reported to connectListener.onConnected.
     */
    private BleDevice2 deviceInfo;
    /**
     * Assigned before the connect attempt, not on success, so disconnect can also cancel a
     * connection that is still pending.
     */
    private BleDevice connectedDevice; // 当前已连接的设备对象
    private int maxRetries = 20;

    /**
     * Receives event messages (name, level and timestamp JSON); every emit checks it for null
     * first, so leaving it unset only silences the events.
     */
    private MessageCallback eventTracker;

    public BleServiceManager(Context context) {
        this.context = context;
        initHandlers();
        // The platform scanner is looked up only here, so whether it exists depends on
        // BleConfig.verbose at construction time; with no scanner, the platform branch of
        // startScan starts nothing.
        if (!BleConfig.verbose) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        Logger2.error(TAG, logPrefix() + "FastBle API for BLE");
    }

    private void initHandlers() {
        // The main-thread handler exists as soon as the constructor returns.
        mainHandler = new Handler(Looper.getMainLooper());
        // workHandler is assigned on this new thread, so right after construction it may still be
        // null; startSearch, stopSearch and removeAllCallbacks check for that.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare must come before creating the Handler, and Looper.loop blocks so
                // the thread keeps serving posted tasks.
                Looper.prepare();
                workHandler = new Handler(Looper.myLooper());
                Looper.loop();
            }
        }).start();
    }


    /**
     * Copies values into static BleConfig fields and the BleFilters lists; these are read when
     * scans start, so calling this before startSearch makes the values apply to that scan. A null
     * config changes nothing.
     */
    public void applyScanConfig(BleConfig config) {
        if (config != null) {
            // Converts seconds to milliseconds for both the FastBle rule and the platform stop
            // timer; for example, a value of 10 gives 10000 ms.
            BleConfig.scanTimeout = config.getPacketSize() * 1000;
            BleConfig.verbose = config.isAutoReconnect();
            BleConfig.errorCount = config.getWriteDelay();

            // Each filter list is set from one value and then added to from another, so the set
            // call has to run first.
            if (!TextUtils.isEmpty(config.getServiceUuid())) {
                BleFilters.setNameFilters(config.getServiceUuid());
            }
            if (!TextUtils.isEmpty(config.getCharacteristicUuid())) {
                BleFilters.addNameFilter(config.getCharacteristicUuid());
            }
            if (!TextUtils.isEmpty(config.getWriteUuid())) {
                BleFilters.setModelFilters(config.getWriteUuid());
            }
            if (!TextUtils.isEmpty(config.getNotifyUuid())) {
                BleFilters.addModelFilter(config.getNotifyUuid());
            }
        }
    }
    

    /**
     * 开始扫描BLE设备
     */
    public void startSearch(SearchCallback searchCallback) {
        // Emits a startSearch event with the current time before scanning begins.
        if (eventTracker != null) {
            eventTracker.onMessage(JsonUtils.buildMessageMap(
                    "startSearch",
                    "INFO",
                    JsonUtils.buildTimestampJson(System.currentTimeMillis())
            ));
        }
        // Replaces any earlier search callback, so results go only to the latest caller.
        this.searchCallback = searchCallback;
        startScan();
        
        // Only the platform scan needs this manual stop timer; the FastBle path gets its timeout
        // through the scan rule in startScan.
        if (!BleConfig.verbose && workHandler != null) {
            workHandler.postDelayed(stopScanTask, BleConfig.scanTimeout);
        }
    }

    /**
     * 停止扫描
     */
    public void stopSearch() {
        // Cancels a pending timeout so it cannot stop a later search early.
        if (workHandler != null) {
            workHandler.removeCallbacks(stopScanTask);
        }
        stopScan();
    }

    /**
     * 开始底层扫描
     */
    private void startScan() {
        // Returns at once while a scan is active, which keeps the platform scanner from being
        // started twice with the same callback.
        if (scanning) return;
        
        Logger2.info(TAG, logPrefix() + "start BLE Scan");
        // Set before the scan actually starts; on the platform path this also happens when
        // leScanner is null.
        scanning = true;
        
        // FastBle ends the scan itself after scanTimeout and reports through onScanFinished, which
        // clears scanning.
        if (BleConfig.verbose) {
            BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder()
                    .setScanTimeOut(BleConfig.scanTimeout)
                    .build();
            BleManager.getInstance().initScanRule(scanRule);
            BleManager.getInstance().scan(createScanListener());
        } else {
            if (scanCallback == null) {
                scanCallback = createScanCallback();
            }
            if (leScanner != null) {
                // The filter list is empty and settings only set the scan mode, so every
                // advertisement reaches scanCallback and matching happens there.
                leScanner.startScan(createScanFilters(), createScanSettings(), scanCallback);
            }
        }
    }

    /**
     * 停止底层扫描
     */
    private void stopScan() {
        // Skips a stop when nothing is scanning, so calling stopSearch twice is harmless.
        if (!scanning) return;
        
        Logger2.info(TAG, logPrefix() + "stop BLE Scan");
        scanning = false;
        
        if (BleConfig.verbose) {
            // On the FastBle path, finish notifications come from the library's onScanFinished
            // callback, not from here.
            BleManager.getInstance().cancelScan();
        } else {
            // Both listeners are notified only when a platform scan was actually stopped here.
            if (leScanner != null && scanCallback != null) {
                leScanner.stopScan(scanCallback);
                // Dropping the callback makes the next startScan build a new one.
                scanCallback = null;
                
                if (searchCallback != null) {
                    searchCallback.onScanFinished();
                }
                if (scanListener != null) {
                    scanListener.onScanStart();
                }
            }
        }
    }

    /**
     * 创建扫描监听器（FastBle方式）
     */
    private BleScanCallback createScanListener() {
        // Handles FastBle results. A device matches either by its parsed advertised name in the
        // name filters, or by manufacturer data whose hex form is in the model filters. A match by
        // name reports the MAC address; a match by manufacturer data reports the hex string.
        return new BleScanCallback() {
            @Override
            public void onScanning(com.clj.fastble.data.BleDevice bleDevice) {
                // The name used for filtering is parsed from the raw advertisement bytes, not
                // taken from BluetoothDevice.getName; getName is only checked for emptiness.
                byte[] scanBleRecord = bleDevice.getScanRecord();
                String bleBrandName = BleUtils.parseDeviceName(scanBleRecord);
                
                // 只要广播名称（蓝牙名称）在设置中就认为找到设备
                if (TextUtils.isEmpty(bleDevice.getDevice().getName()) || !BleFilters.containsNameFilter(bleBrandName)) {
                    // Fallback for devices that have no system name or whose parsed name is not in
                    // the filters: each manufacturer-specific data entry is converted to hex and
                    // compared with the model filters.
                    SparseArray<byte[]> msData = BleUtils.parseManufacturerData(scanBleRecord);
                    // The first matching entry wins; for example, with two entries where only the
                    // second matches, the second is reported once and the loop ends.
                    for (int i = 0; i < msData.size(); i++) {
                        String hexName = BleUtils.bytesToHex(msData.valueAt(i));
                        if (!TextUtils.isEmpty(hexName) && BleFilters.containsModelFilter(hexName)) {
                            Logger2.info(TAG, logPrefix() + "onScanning, hexName: " + hexName 
                                    + ", address: " + bleDevice.getDevice().getAddress() 
                                    + ", name: " + bleDevice.getDevice().getName() 
                                    + ", rssi: " + bleDevice.getRssi());
                            
                            if (searchCallback != null && searchCallback instanceof ScanDeviceCallback) {
                                ((ScanDeviceCallback) searchCallback).onDeviceScanned(bleDevice.getDevice());
                            } else if (searchCallback != null && searchCallback instanceof DeviceReadyListener) {
                                // The hex string from the manufacturer data goes into the address
                                // slot in place of the MAC address.
                                BleDevice2 device = new BleDevice2.Builder()
                                        .setDevice(bleDevice.getDevice())
                                        .setAddress(hexName)
                                        .build();
                                ((DeviceReadyListener) searchCallback).onDeviceReady(device);
                            }
                            // The scan listener is notified separately from searchCallback, so a
                            // device can reach both.
                            if (scanListener != null) {
                                BleDevice2 device = new BleDevice2.Builder()
                                        .setDevice(bleDevice.getDevice())
                                        .setAddress(hexName)
                                        .build();
                                scanListener.onScanResult(device);
                            }
                            // Stops after one report per advertisement.
                            return;
                        }
                    }
                    // No name match and no manufacturer-data match, so this advertisement is
                    // dropped silently.
                    return;
                }

                Logger2.info(TAG, logPrefix() + "onScanning, bleBrandName: " + bleBrandName  
                        + ", address: " + bleDevice.getDevice().getAddress() 
                        + ", name: " + bleDevice.getDevice().getName() 
                        + ", rssi: " + bleDevice.getRssi());
                
                // Name match: the device's MAC address is reported as the address.
                if (searchCallback != null && searchCallback instanceof ScanDeviceCallback) {
                    ((ScanDeviceCallback) searchCallback).onDeviceScanned(bleDevice.getDevice());
                } else if (searchCallback != null && searchCallback instanceof DeviceReadyListener) {
                    BleDevice2 device = new BleDevice2.Builder()
                            .setDevice(bleDevice.getDevice())
                            .setAddress(bleDevice.getDevice().getAddress())
                            .build();
                    ((DeviceReadyListener) searchCallback).onDeviceReady(device);
                }
                if (scanListener != null) {
                    BleDevice2 device = new BleDevice2.Builder()
                            .setDevice(bleDevice.getDevice())
                            .setAddress(bleDevice.getDevice().getAddress())
                            .build();
                    scanListener.onScanResult(device);
                }
            }

            @Override
            public void onScanStarted(boolean success) {
                Logger2.info(TAG, logPrefix() + "onScanStarted: " + success);
            }

            @Override
            public void onScanFinished(List<com.clj.fastble.data.BleDevice> scanResultList) {
                Logger2.info(TAG, logPrefix() + "onScanFinished");
                // FastBle ended the scan, often through its own timeout, so the flag is cleared
                // here to let the next startScan run.
                scanning = false;
                if (searchCallback != null) {
                    searchCallback.onScanFinished();
                }
                if (scanListener != null) {
                    scanListener.onScanStart();
                }
            }
        };
    }

    /**
     * 创建扫描回调（BluetoothLeScanner方式）
     */
    private ScanCallback createScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                
                // Same matching rules as the FastBle listener, but the advertisement bytes and the
                // manufacturer data come from the platform ScanRecord.
                String bleBrandName = BleUtils.parseDeviceName(result.getScanRecord().getBytes());
                
                // 只要广播名称（蓝牙名称）在设置中就认为找到设备
                if (TextUtils.isEmpty(result.getDevice().getName()) || !BleFilters.containsNameFilter(bleBrandName)) {
                    // The platform already parses manufacturer data into a SparseArray keyed by
                    // company id; only the values are compared.
                    SparseArray<byte[]> manufacturerData = result.getScanRecord().getManufacturerSpecificData();
                    
                    // Holds the matching hex string so it can be reported as the device address.
                    String hexAddress = "";
                    for (int i = 0; i < manufacturerData.size(); i++) {
                        String hexName = BleUtils.bytesToHex(manufacturerData.valueAt(i));
                        if (!TextUtils.isEmpty(hexName) && BleFilters.containsModelFilter(hexName)) {
                            hexAddress = hexName;
                            
                            Logger2.info(TAG, logPrefix() + "onScanResult, hexName: " + hexName 
                                    + ", address: " + result.getDevice().getAddress() 
                                    + ", name: " + result.getDevice().getName() 
                                    + ", rssi: " + result.getRssi());
                            
                            // ScanDeviceCallback takes precedence; a DeviceReadyListener is used
                            // only when the callback is not a ScanDeviceCallback.
                            if (searchCallback != null && searchCallback instanceof ScanDeviceCallback) {
                                ((ScanDeviceCallback) searchCallback).onDeviceScanned(result.getDevice());
                            } else if (searchCallback != null && searchCallback instanceof DeviceReadyListener) {
                                BleDevice2 device = new BleDevice2.Builder()
                                        .setDevice(result.getDevice())
                                        .setAddress(hexAddress)
                                        .build();
                                ((DeviceReadyListener) searchCallback).onDeviceReady(device);
                            }
                            if (scanListener != null) {
                                BleDevice2 device = new BleDevice2.Builder()
                                        .setDevice(result.getDevice())
                                        .setAddress(hexAddress)
                                        .build();
                                scanListener.onScanResult(device);
                            }
                            // One report per advertisement; later manufacturer entries are not
                            // checked.
                            return;
                        }
                    }
                    // Nothing matched, so the result is ignored.
                    return;
                }

                Logger2.info(TAG, logPrefix() + "onScanResult, bleBrandName: " + bleBrandName 
                        + ", address: " + result.getDevice().getAddress() 
                        + ", name: " + result.getDevice().getName() 
                        + ", rssi: " + result.getRssi());
                
                // Name match path, reported with the real MAC address.
                if (searchCallback != null && searchCallback instanceof ScanDeviceCallback) {
                    ((ScanDeviceCallback) searchCallback).onDeviceScanned(result.getDevice());
                } else if (searchCallback != null && searchCallback instanceof DeviceReadyListener) {
                    BleDevice2 device = new BleDevice2.Builder()
                            .setDevice(result.getDevice())
                            .setAddress(result.getDevice().getAddress())
                            .build();
                    ((DeviceReadyListener) searchCallback).onDeviceReady(device);
                }
                if (scanListener != null) {
                    BleDevice2 device = new BleDevice2.Builder()
                            .setDevice(result.getDevice())
                            .setAddress(result.getDevice().getAddress())
                            .build();
                    scanListener.onScanResult(device);
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                // Batch results are only logged; with the default report delay, results arrive one
                // by one through onScanResult.
                Logger2.info(TAG, logPrefix() + "onBatchScanResults");
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                // A failed start is only logged; scanning stays true until stopSearch or the
                // timeout runs.
                Logger2.error(TAG, logPrefix() + "onScanFailed:" + errorCode);
            }
        };
    }

    /**
     * 创建扫描过滤器
     */
    private List<ScanFilter> createScanFilters() {
        // Empty on purpose, so no matching is done by the platform and the callbacks apply
        // BleFilters themselves.
        return new ArrayList<>();
    }

    /**
     * 创建扫描设置
     */
    private ScanSettings createScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        // BleConfig.errorCount is passed as the ScanSettings scan mode; ScanSettings.Builder
        // rejects values outside its defined modes with IllegalArgumentException.
        builder.setScanMode(BleConfig.errorCount);
        return builder.build();
    }

    public void clearCallback() {
        // After this, error and reply deliveries are skipped, because each use of callback checks
        // for null.
        callback = null;
    }

    /**
     * Posted by startSearch on workHandler and cancelled by stopSearch; it calls stopSearch so the
     * timer removal and stopScan follow one path.
     */
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            Logger2.info(TAG, logPrefix() + "stop after scanning for " + BleConfig.scanTimeout);
            stopSearch();
        }
    };

    /**
     * Stores the target device and the callback before validation, so validation errors are
     * delivered to this call's callback.
     */
    public void connect(BleDevice2 deviceInfo, String ssid, String password, ErrorCallback callback) {
        this.deviceInfo = deviceInfo;
        this.callback = callback;
        connectDevice(deviceInfo.getDevice(), ssid, password);
    }

    private void connectDevice(BluetoothDevice bluetoothDevice, String ssid, String password) {
        // Checks, in order: FastBle initialised (code 5), device present (0), SSID non-empty (1),
        // then the FastBle conversion (6); each failure logs, reports once and returns before any
        // connect.
        if (BleManager.getInstance().getContext() == null) {
            Logger2.error(TAG, logPrefix() + "FastBle has not been initialized, return.");
            if (callback != null) {
                callback.onError(5, "FastBle has not been initialized, return.");
            }
            return;
        }
        if (bluetoothDevice == null) {
            Logger2.error(TAG, logPrefix() + "bluetoothDevice is null, return.");
            if (callback != null) {
                callback.onError(0, "bluetoothDevice is null, return.");
            }
            return;
        }
        if (TextUtils.isEmpty(ssid)) {
            Logger2.error(TAG, logPrefix() + "SSID is empty, return.");
            if (callback != null) {
                callback.onError(1, "SSID is empty, return.");
            }
            return;
        }
        // The password is masked in the log line, while the SSID is logged as given.
        Logger2.info(TAG, logPrefix() + "connectBLEDevice bluetoothDevice:" + bluetoothDevice.getName() + "  MAC:" + bluetoothDevice.getAddress() + "  SSID:" + ssid + "  pwd:******");

        // A null password becomes empty, so networks with no password still produce a payload.
        if (password == null) {
            password = "";
        }
        this.ssid = ssid;
        this.password = password;

        // FastBle needs its own device wrapper; a null result stops here with error code 6.
        final BleDevice bleDevice = BleManager.getInstance().convertBleDevice(bluetoothDevice);
        if (bleDevice == null) {
            Logger2.error(TAG, logPrefix() + "convertBleDevice is null, return.");
            if (callback != null) {
                callback.onError(6, "convertBleDevice is null, return.");
            }
            return;
        }
        // Emits startConnectBLE only after all checks have passed.
        if (eventTracker != null) {
            eventTracker.onMessage(JsonUtils.buildMessageMap(
                "startConnectBLE",
                "INFO",
                JsonUtils.buildTimestampJson(System.currentTimeMillis())
            ));
        }
        // The connect call is posted to the main looper, so it runs on the main thread whatever
        // thread called connect.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectGatt(bleDevice);
            }
        });
    }

    /**
     * 应用BLE连接配置
     */
    public void applyBleConfig(ConnectConfig config) {
        // Writes static ConnectConfig and BleFilters values that connectGatt and resolveServices
        // read when a connection succeeds, so calling this before connect makes them apply. A null
        // config changes nothing.
        if (config != null) {
            // Chooses whether an info payload is written before the Wi-Fi payload; see
            // onConnectSuccess.
            ConnectConfig.defaultSecure = config.isAutoRetry();
            
            // The first value replaces the service UUID list, then the second is added, so the
            // list is searched in that order by resolveServices.
            if (!TextUtils.isEmpty(config.getDeviceName())) {
                BleFilters.setServiceUuids(config.getDeviceName());
            }
            if (!TextUtils.isEmpty(config.getPassword())) {
                BleFilters.addServiceUuid(config.getPassword());
            }
            
            // Characteristic UUID list, set then extended the same way and searched in order.
            if (!TextUtils.isEmpty(config.getPairingCode())) {
                BleFilters.setCharacteristicUuids(config.getPairingCode());
            }
            if (!TextUtils.isEmpty(config.getToken())) {
                BleFilters.addCharacteristicUuid(config.getToken());
            }
        }
    }

    private void connectGatt(final BleDevice bleDevice) {
        connectedDevice = bleDevice; // 保存连接设备对象
        // A single callback instance handles the first attempt and every retry, so the retry
        // counter below is shared across attempts.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            // Counts failures for this connection only; it starts at 0 with each new connectGatt
            // call.
            AtomicInteger retryCount = new AtomicInteger(0);
            private static final int MAX_RETRY = 3; // 最大重试次数为3次
            
            // Gives the inner Runnable in onConnectFail a way to pass this same callback back to
            // FastBle.
            private BleGattCallback asCallback() { return this; }

            @Override
            public void onStartConnect() {
                Logger2.info(TAG, logPrefix() + "onStartConnect");
            }

            @Override
            public void onConnectSuccess(com.clj.fastble.data.BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // At this point FastBle hands over a gatt whose services can be read, so
                // resolveServices can look them up right away.
                Logger2.info(TAG, logPrefix() + "onConnectSuccess:" + status);
                
                // 连接成功后回调 Connecting 和 Disconnected 事件
                if (connectListener != null) {
                    connectListener.onConnecting();
                }
                if (connectListener != null) {
                    connectListener.onDisconnected();
                }
                
                // Runs right away and fills serviceUuid and characteristicUuid; if it fails, the
                // later notify and write steps find them empty and do nothing.
                resolveServices(gatt);
                // Schedule relative to success: MTU at 500 ms, notify at 1000 ms, then writes from
                // 1500 ms. Each step runs on workHandler in that order.
                workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestMtu(bleDevice);
                    }
                }, 500);
                // Subscribing before the writes ensures the device's reply to the Wi-Fi payload is
                // not missed.
                workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableNotify(bleDevice);
                    }
                }, 1000);

                // With defaultSecure, the info payload goes at 1500 ms and the Wi-Fi payload at
                // 2000 ms; otherwise only the Wi-Fi payload is sent, at 1500 ms.
                if (ConnectConfig.defaultSecure) {
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 开始发送配置前回调 onConfigStart 事件
                            if (connectListener != null) {
                                connectListener.onConfigStart();
                            }
                            // Built from the context at send time.
                            String tempPayload = BleUtils.buildInfoString(context);
                            writeCommand(bleDevice, tempPayload);
                        }
                    }, 1500);
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (eventTracker != null) {
                                eventTracker.onMessage(JsonUtils.buildMessageMap(
                                        "startConnectWiFi",
                                        "INFO",
                                        JsonUtils.buildTimestampJson(System.currentTimeMillis())
                                ));
                            }
                            // Reads the ssid and password fields when the task runs, so a connect
                            // started before this runs would change what is sent.
                            String wifiPayload = BleUtils.buildWifiPayload(ssid, password);
                            writeCommand(bleDevice, wifiPayload);
                        }
                    }, 2000);
                } else {
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 开始发送配置前回调 onConfigStart 事件
                            if (connectListener != null) {
                                connectListener.onConfigStart();
                            }
                            if (eventTracker != null) {
                                eventTracker.onMessage(JsonUtils.buildMessageMap(
                                        "startConnectWiFi",
                                        "INFO",
                                        JsonUtils.buildTimestampJson(System.currentTimeMillis())
                                ));
                            }
                            String wifiPayload = BleUtils.buildWifiPayload(ssid, password);
                            writeCommand(bleDevice, wifiPayload);
                        }
                    }, 1500);
                }
            }

            @Override
            public void onConnectFail(com.clj.fastble.data.BleDevice bleDevice, BleException exception) {
                Logger2.error(TAG, logPrefix() + "onConnectFail:" + exception.getDescription());
                
                // The counter is incremented first, so attempts 1 to 3 after failures retry and
                // the fourth failure reports; for example, the initial try plus three retries
                // means four connects in total.
                int currentRetry = retryCount.incrementAndGet();
                // Each retry waits 500 ms on workHandler before reconnecting with the same device
                // and callback.
                if (currentRetry <= MAX_RETRY) {
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.error(TAG, logPrefix() + "onConnectFail recononect to remote device");
                            BleManager.getInstance().connect(bleDevice, asCallback());
                        }
                    }, 500);
                } else {
                    // 超过最大重试次数，停止重连
                    Logger2.error(TAG, logPrefix() + "BLE connection failed");
                    
                    // 连接失败时回调 ErrorCallback.onError
                    if (callback != null) {
                        // Code 7 is reported only after the retries are used up; earlier failures
                        // are only logged.
                        callback.onError(7, "BLE connection failed");
                    }
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, com.clj.fastble.data.BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A disconnect is only logged; it does not reset state or notify any listener.
                Logger2.error(TAG, logPrefix() + "onDisConnected isActiveDisConnected:" + isActiveDisConnected + "  status:" + status);
            }
        });
    }

    /**
     * Builds a log line listing the expected service UUIDs in brackets followed by the ones the
     * device offers, for example "[  A  B  ]  C  D  ". Returns null when gatt is null.
     */
    private String describeServices(BluetoothGatt gatt) {
        if (gatt == null)
            return null;

        String result;
        List<BluetoothGattService> gattServices = gatt.getServices();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[  ");
        for (String serviceUuid : BleFilters.serviceUuids) {
            stringBuffer.append(serviceUuid + "  ");
        }
        stringBuffer.append("]  ");
        
        // A device that offers no services shows "service is empty" after the bracketed list.
        if ((gattServices != null) && (gattServices.size() > 0)) {
            for (BluetoothGattService service : gattServices) {
                stringBuffer.append(service.getUuid() + "  ");
            }
        } else {
            stringBuffer.append("service is empty");
        }
        result = stringBuffer.toString();
        
        return result;
    }

    /**
     * Same log format as describeServices, for the characteristics of the resolved service against
     * BleFilters.characteristicUuids.
     */
    private String describeCharacteristics(BluetoothGattService gattService) {
        if (gattService == null)
            return null;
        
        String result;
        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[  ");
        for (String characteristicUuid : BleFilters.characteristicUuids) {
            stringBuffer.append(characteristicUuid + "  ");
        }

        stringBuffer.append("]  ");
        if ((gattCharacteristics != null) && (gattCharacteristics.size() > 0)) {
            for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                stringBuffer.append(characteristic.getUuid() + "  ");
            }
        } else {
            stringBuffer.append("characteristic is empty");
        }
        result = stringBuffer.toString();

        return result;
    }

    private void resolveServices(BluetoothGatt gatt) {
        // Cleared first, so a failed lookup leaves both fields empty instead of keeping values
        // from an earlier device.
        serviceUuid = "";
        characteristicUuid = "";
        
        BluetoothGattService service = null;
        // The first UUID in filter order that the device offers wins; UUID.fromString throws
        // IllegalArgumentException on a malformed entry, which would end the lookup.
        for (String serviceUuid : BleFilters.serviceUuids) {
            service = gatt.getService(UUID.fromString(serviceUuid));
            if (service != null) {
                this.serviceUuid = serviceUuid;
                break;
            }
        }
        
        // onServicesDiscovered fires only when a matching service exists, before the
        // characteristic is checked.
        if (service != null) {
            // 服务发现成功，触发 ConnectStateListener.onServicesDiscovered 回调
            if (connectListener != null) {
                connectListener.onServicesDiscovered();
            }
            
            BluetoothGattCharacteristic characteristic = null;
            // Searches only within the matched service, again taking the first filter entry the
            // service contains.
            for (String characteristicUuid : BleFilters.characteristicUuids) {
                characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
                if (characteristic != null) {
                    this.characteristicUuid = characteristicUuid;
                    break;
                }
            }
            
            // Service found but no listed characteristic: reports code 3 while serviceUuid stays
            // set and characteristicUuid stays empty, so notify and writes are skipped.
            if (characteristic == null) {
                String result = describeCharacteristics(service);
                Logger2.info(TAG, logPrefix() + result);
                Logger2.info(TAG, logPrefix() + "characteristic == null, return;");
                
                // 回调 ErrorCallback.onError 事件
                if (callback != null) {
                    callback.onError(3, "characteristic == null");
                }
                return;
            }
        } else {
            // No listed service matched: logs the comparison, emits noBLEService and reports code
            // 2.
            String result = describeServices(gatt);
            Logger2.info(TAG, logPrefix() + result);
            Logger2.info(TAG, logPrefix() + "service == null, return;");
            
            // 回调事件埋点
            if (eventTracker != null) {
                eventTracker.onMessage(JsonUtils.buildMessageMap(
                        "noBLEService",
                        "ERROR",
                        JsonUtils.buildTimestampJson(System.currentTimeMillis())
                ));
            }
            
            // 回调 ErrorCallback.onError 事件
            if (callback != null) {
                callback.onError(2, "service == null");
            }
            return;
        }
    }

    private void requestMtu(final BleDevice bleDevice) {
        if (bleDevice != null) {
            // Requests an MTU of 185; the outcome is only logged, and the writes that follow are
            // scheduled whether it succeeds or not.
            BleManager.getInstance().setMtu(bleDevice, 185, new BleMtuChangedCallback() {
                @Override
                public void onMtuChanged(int mtu) {
                    Logger2.info(TAG, logPrefix() + "onMtuChanged:" + mtu);
                }

                @Override
                public void onSetMTUFailure(BleException exception) {
                    Logger2.info(TAG, logPrefix() + "onSetMTUFailure:" + exception.getDescription());
                }
            });
        }
    }

    private void enableNotify(final BleDevice bleDevice) {
        // Needs both UUIDs from resolveServices; if either is empty, no subscription is made and
        // no replies are ever handled.
        if (bleDevice != null && !TextUtils.isEmpty(serviceUuid) && !TextUtils.isEmpty(characteristicUuid)) {
            BleManager.getInstance().notify(bleDevice, serviceUuid, characteristicUuid, new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    Logger2.info(TAG, logPrefix() + "onNotifySuccess");
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                    Logger2.info(TAG, logPrefix() + "onNotifyFailure:" + exception.getDescription());
                }

                private DataCallback dataCallback() {
                    // Read on every notification, so a callback swapped in by connect or cleared
                    // by clearCallback applies to later packets.
                    ErrorCallback callback = BleServiceManager.this.callback;
                    return (callback != null && callback instanceof DataCallback) ?
                            (DataCallback) callback : null;
                }

                @Override
                public void onCharacteristicChanged(byte[] value) {
                    // Each notification is decoded as one string; a reply split across several
                    // notifications would be handled piece by piece.
                    String bleMsg = new String(value);
                    Logger2.info(TAG, logPrefix() + "onCharacteristicChanged:" + bleMsg);
                    // A DataCallback receives every raw packet, and the protocol parsing below is
                    // then skipped completely.
                    if (dataCallback() != null) {
                        dataCallback().onDataReceived(value);
                    } else if (!TextUtils.isEmpty(bleMsg) && bleMsg.startsWith("LP0.1:NETRES:DHCPOK:IP")) {
                        if (eventTracker != null) {
                            eventTracker.onMessage(JsonUtils.buildMessageMap(
                                    "connectWiFiSuccess",
                                    "INFO",
                                    JsonUtils.buildTimestampJson(System.currentTimeMillis())
                            ));
                        }
                        
                        // Parses a reply of the form "...DHCPOK:IP:X:UUID:Y": the text between
                        // "IP:" and ":UUID:" gives ip "X", and the rest after ":UUID:" gives uuid
                        // "Y".
                        if (bleMsg.contains("IP:") && bleMsg.contains(":UUID:")) {
                            // indexOf returns the first occurrence, so the ip is taken from the
                            // first "IP:" in the message.
                            int ipStartIndex = bleMsg.indexOf("IP:");
                            int uuidStartIndex = bleMsg.indexOf(":UUID:");

                            String ip = bleMsg.substring(ipStartIndex, uuidStartIndex).replace("IP:", "");
                            String uuid = bleMsg.substring(uuidStartIndex).replace(":UUID:", "");
                            
                            // DeviceFoundCallback takes precedence over ResponseCallback; the ip
                            // is stored through setServiceUuid and the uuid through setWriteUuid.
                            if (callback != null && callback instanceof DeviceFoundCallback) {
                                BleDevice2 device = new BleDevice2.Builder()
                                        .setServiceUuid(ip)
                                        .setWriteUuid(uuid)
                                        .build();
                                ((DeviceFoundCallback) callback).onDeviceFound(device);
                            } else if (callback != null && callback instanceof ResponseCallback) {
                                ((ResponseCallback) callback).onResponse(ip, uuid);
                            }

                            // 连接成功时回调 ConnectStateListener.onConnected 事件
                            if (connectListener != null) {
                                BleDevice2.Builder deviceBuilder = new BleDevice2.Builder()
                                        .setServiceUuid(ip)
                                        .setWriteUuid(uuid);
                                // The address comes from the device given to connect, which may be
                                // a hex manufacturer string instead of a MAC address, depending on
                                // how it was scanned.
                                if (deviceInfo != null) {
                                    deviceBuilder.setAddress(deviceInfo.getAddress());
                                }
                                connectListener.onConnected(deviceBuilder.build());
                            }
                        }
                    } else if (!TextUtils.isEmpty(bleMsg) && bleMsg.startsWith("LP0.1:NETRES:ERR:CODE:")) {
                        // Both the numeric code and the text are derived from the same prefix; for
                        // example, a reply starting "LP0.1:NETRES:ERR:CODE:04" gives 4 and the
                        // incorrect-password message.
                        int errorCode = parseErrorCode(bleMsg);
                        String errorMessage = getErrorMessage(bleMsg);
                        
                        if (eventTracker != null) {
                            eventTracker.onMessage(JsonUtils.buildMessageMap(
                                    "connectWiFiFail",
                                    "ERROR",
                                    JsonUtils.buildErrorJson(System.currentTimeMillis(), errorCode)
                            ));
                        }
                        
                        // 回调 ErrorCallback.onError 事件
                        if (callback != null) {
                            // The device's codes 1 to 7 reach the same onError as the local codes
                            // 0 to 7 raised in this class.
                            callback.onError(errorCode, errorMessage);
                        }
                    } else if ("LP:PROTOCL:0.1".equals(bleMsg)) {
                        // 协议版本消息，不做处理
                    }
                }
            });
        }
    }

    private void writeCommand(final BleDevice bleDevice, final String payload) {
        // Silently returns when there is no device, no payload, or no resolved service and
        // characteristic; nothing is reported in those cases.
        if (bleDevice == null)
            return;
        if (TextUtils.isEmpty(payload))
            return;
        if (TextUtils.isEmpty(serviceUuid) || TextUtils.isEmpty(characteristicUuid)) {
            return;
        }

        // The length is logged in bytes as produced by getBytes with the platform default charset,
        // which is the same encoding that is sent.
        Logger2.info(TAG, logPrefix() + "write BLE cmd: " + payload + "  (length:" + payload.getBytes().length + ")");
        // A write failure only logs and emits sendConnectFail; no callback is told, so the
        // device's reply (or its absence) is the only outcome the caller sees.
        BleManager.getInstance().write(bleDevice, serviceUuid, characteristicUuid, payload.getBytes(), false, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger2.info(TAG, logPrefix() + "onWriteSuccess current:" + current + "  total:" + total + "  justWrite:" + new String(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Logger2.info(TAG, logPrefix() + "onWriteFailure: " + exception.getDescription());
                
                if (eventTracker != null) {
                    eventTracker.onMessage(JsonUtils.buildMessageMap(
                            "sendConnectFail",
                            "ERROR",
                            JsonUtils.buildTimestampJson(System.currentTimeMillis())
                    ));
                }
            }
        });
    }

    /**
     * Matches fixed prefixes from 01 to 07; any other or empty message returns 0.
     */
    private int parseErrorCode(String message) {
        int errorCode = 0;
        if (!TextUtils.isEmpty(message)) {
            if (message.startsWith("LP0.1:NETRES:ERR:CODE:01")) {
                errorCode = 1;
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:02")) {
                errorCode = 2;
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:03")) {
                errorCode = 3;
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:04")) {
                errorCode = 4;
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:05")) {
                errorCode = 5;
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:06")) {
                errorCode = 6;
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:07")) {
                errorCode = 7;
            }
        }
        return errorCode;
    }

    private String getErrorMessage(String message) {
        // Uses the same prefixes as parseErrorCode, so the code and message always agree;
        // unmatched input keeps "ERROR UNKNOWN".
        String errorMessage = "ERROR UNKNOWN";
        if (!TextUtils.isEmpty(message)) {
            if (message.startsWith("LP0.1:NETRES:ERR:CODE:01")) {
                errorMessage = "Have not scanned the specified SSID";
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:02")) {
                errorMessage = "WIFI connection timeout";
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:03")) {
                errorMessage = "DHCP timeout";
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:04")) {
                errorMessage = "The password you entered is incorrect";
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:05")) {
                errorMessage = "Unsupported router encryption protocol";
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:06")) {
                errorMessage = "Parameter error";
            } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:07")) {
                errorMessage = "Other errors";
            }
        }
        return errorMessage;
    }

    private void removeAllCallbacks() {
        if (workHandler != null) {
            // Clears every pending task on the work thread, including the delayed GATT steps,
            // queued retries and a running scan's stop timer.
            workHandler.removeCallbacksAndMessages(null);
        }
    }

    public void disconnect() {
        // Pending tasks are removed first, so a queued write or retry cannot run after the device
        // is dropped.
        removeAllCallbacks();
        if (connectedDevice != null) {
            Logger2.info(TAG, logPrefix() + "disConnect");
            BleManager.getInstance().disconnect(connectedDevice);
            // Cleared so a second disconnect call does nothing.
            connectedDevice = null;
        }
    }

    private String logPrefix() {
        // The thread id shows in each log line whether it came from the main thread, the work
        // thread or a library callback thread.
        return "[Thread ID:" + Thread.currentThread().getId() + "] ";
    }
}

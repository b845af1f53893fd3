/*
 * Runs the Bluetooth device-scan step of the device-add flow and lists every BLE device that
 * DuerlinkDiscoveryManager reports. Each resume runs a chain of checks: Bluetooth must be on, then
 * coarse-location permission must be granted, then location services must be enabled, and only
 * then does discovery start. Found devices are appended to a list that feeds the ListView adapter.
 * A receiver registered in onCreate reruns the chain when Bluetooth switches on or off. onDestroy
 * stops discovery and removes the receiver.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.duer.libcore.module.permission.PermissionHelper;
import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkBleDiscoveryError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkBleDiscoveryListener;
import com.pure.discovr.R;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.adapter.BleDeviceAdapter;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.session.SessionHelper;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import java.util.ArrayList;
import java.util.List;

public class FragBaiduBLEConfiguration extends FragBaiduLinkBase {
    
    private final String logTag = "FragBaiduBLEConfiguration";
    
    private View rootView;
    
    // BLE设备发现相关
    private DuerlinkDiscoveryManager discoveryManager;
    /**
     * Built in initBleComponents around bleDevices; onDiscovery calls notifyDataSetChanged on it
     * after each append.
     */
    private BleDeviceAdapter deviceAdapter;
    private ListView deviceListView;
    /**
     * Shared between the adapter and the discovery listener, which appends each reported device
     * without checking for one already listed.
     */
    private ArrayList<DuerBleDevice> bleDevices;
    
    /**
     * Stops registerConnectionReceiver from registering connectionReceiver a second time;
     * unregisterConnectionReceiver acts only when it is true.
     */
    private boolean receiverRegistered = false;
    
    /**
     * Set on the first jump to location settings and never cleared here, so that screen opens at
     * most once per fragment instance.
     */
    private boolean locationSettingsOpened = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers here, not in onCreateView, so the receiver is added once per instance and is
        // still there when the view is rebuilt.
        registerConnectionReceiver();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rebuilt view reuses the inflated rootView, but initViews still runs again and creates
        // a new discovery manager and an empty device list.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_baidu_ble_configuration, null);
        }
        
        initViews();
        initListeners();
        initData();
        
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the permission dialog or location settings
        // starts the check chain, and possibly discovery, again.
        checkBluetoothState();
    }
    
    private void checkBluetoothState() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth; in both cases the chain stops at the
        // toast until a state broadcast or the next resume.
        if (null == bluetoothAdapter || !bluetoothAdapter.isEnabled()) {
            WAApplication.instance.showToast(getActivity(), true, "请先打开蓝牙");
            return;
        }
        checkLocationPermission();
    }
    
    public void initViews() {
        setupNavButtons(rootView);
        // The Next button stays hidden because goNext only calls the superclass.
        setNextVisible(rootView, false);
        
        // 初始化ListView
        deviceListView = rootView.findViewById(R.id.list_ble_device);
        
        // 初始化BLE相关组件
        initBleComponents();
    }
    
    private void initBleComponents() {
        // The application context lets the manager outlive the activity reference.
        discoveryManager = new DuerlinkDiscoveryManager(getActivity().getApplicationContext());
        bleDevices = new ArrayList<>();
        // The adapter is built here and attached to deviceListView.
        deviceAdapter = new BleDeviceAdapter(getActivity(), bleDevices);
        deviceListView.setAdapter(deviceAdapter);
    }
    
    public void initListeners() {
    }
    
    public void loadData() {
    
    }
    
    
    public void initData() {
        loadData();
    }
    
    @Override
    public void goBack() {
        // Return to the login-ready step through the host activity; the cast assumes
        // LinkDeviceAddActivity hosts this fragment.
        super.goBack();
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(
                    LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_LOGIN_READY, true);
        }
    }
    
    
    @Override
    public void goNext() {
        super.goNext();
    
    }
    
    
    
    private IDuerlinkBleDiscoveryListener createDiscoveryListener() {
        // Only onDiscovery acts; the complete and fail callbacks leave the list as it is.
        return new IDuerlinkBleDiscoveryListener() {
            @Override
            public void onDiscovery(DuerBleDevice bleDevice) {
                AppLog.AppLogger.log(logTag, "onDiscovery:"+bleDevice.getBleDeviceName());
                bleDevices.add(bleDevice);
                deviceAdapter.notifyDataSetChanged();
            }
            
            @Override
            public void onDiscoveryComplete(List<DuerBleDevice> bleDevices) {
            
            }
            
            @Override
            public void onDiscoveryFail(DuerlinkBleDiscoveryError error) {
            
            }
        };
        
        
    }
    
    private void checkLocationPermission() {
        // 检查位置权限
        if (!PermissionHelper.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Request code 2; when permission is granted, onSucceed makes the same
            // location-services check as the already-granted branch.
            PermissionHelper.requestPermission(getActivity(), 2,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, R.string.request_location_permission,
                    new PermissionHelper.Listener() {
                        @Override
                        public void onSucceed() {
                            AppLog.AppLogger.log(logTag, "requestPermissionForBLE---ACCESS_COARSE_LOCATION---onSucceed");
                            
                            if (SessionHelper.isLocationEnabled(getActivity())) {
                                startBleDiscovery();
                            } else {
                                openLocationSettings();
                            }
                        }
                        
                        @Override
                        public void onFailed() {
                            // Denial only logs, so nothing scans until the next onResume repeats
                            // the request.
                            AppLog.AppLogger.log(logTag, "requestPermissionForBLE---ACCESS_COARSE_LOCATION---onFailed");
                        }
                    });
        } else {
            AppLog.AppLogger.log(logTag, "requestPermissionForBLE---ACCESS_COARSE_LOCATION---Already has permission");
            if (SessionHelper.isLocationEnabled(getActivity())) {
                startBleDiscovery();
            } else {
                openLocationSettings();
            }
            
        }
    }
    
    private void openLocationSettings() {
        // Skips the jump when the fragment is detached or the screen was already opened once.
        if (getActivity() == null || locationSettingsOpened)
            return;
        locationSettingsOpened = true;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result for request code 1 goes to the host activity, not this fragment, so only the
        // next onResume notices that location is now on.
        getActivity().startActivityForResult(intent, 1);
    }
    
    private void startBleDiscovery() {
        // Null until initViews has run, so a call before onCreateView does nothing.
        if (discoveryManager != null) {
            discoveryManager.startBleDiscovery(createDiscoveryListener());
        }
    }
    
    
    private void registerConnectionReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            // Several Wi-Fi and connectivity actions are subscribed, but onReceive reacts only to
            // Bluetooth state changes.
            intentFilter.addAction("wifi  connected");
            intentFilter.addAction("wifi disconnected");
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            
            getActivity().registerReceiver(connectionReceiver, intentFilter);
            receiverRegistered = true;
        }
        
    }
    
    private void unregisterConnectionReceiver() {
        if (receiverRegistered) {
            // Called from onDestroy after discovery has stopped, so no scan is left running once
            // the receiver is gone.
            getActivity().unregisterReceiver(connectionReceiver);
        }
        
    }
    
    
    @Override
    public void onDestroy() {
        if (discoveryManager != null) {
            // Stops the scan before teardown so the listener no longer appends to a list whose
            // view is gone.
            discoveryManager.stopBleDiscovery();
        }
        unregisterConnectionReceiver();
        super.onDestroy();
    }
    
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra gives 0, which matches neither case, so the broadcast is
                // ignored.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (bluetoothState) {
                    // OFF leads checkBluetoothState to the toast and ON leads it to the permission
                    // check; the turning-on and turning-off states are ignored.
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_ON:
                        checkBluetoothState();
                        break;
                }
            }
        }
    };
    
}

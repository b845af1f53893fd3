/*
 * Shows the searching step of BLE setup and runs one scan for devices. onResume marks
 * LinkDeviceAddActivity.initialized and calls ensureLocationPermission. When the onBluetoothReady
 * hook fires, it takes the activity's link manager, applies a fresh BleConfig and starts a scan
 * whose results are gathered into a map keyed by address. Whether the scan finishes or fails,
 * initBluetoothAdapter then replaces this page with a device list holding the map, or with a
 * no-devices page when nothing was found.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.config.BleConfig;
import com.zentalia.device.BleDevice2;
import com.zentalia.ble.service.BleManager;
import com.zentalia.ble.service.DeviceReadyListener;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLogger;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

import java.util.concurrent.ConcurrentHashMap;

public class FragBLELink2Searching extends FragBLELink2Base
{
    ImageView searchIcon;
    TextView searchLabel;

    BleManager bleScanner;
    /**
     * Keyed by device address, so a device reported more than once replaces its earlier entry
     * instead of adding a duplicate.
     */
    private ConcurrentHashMap<String, BleDevice2> discoveredDevices = new ConcurrentHashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_blelink2_searching, null);
        initViews();
        bindListeners();
        setupViews();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, before the permission check runs.
        LinkDeviceAddActivity.initialized = true;
        ensureLocationPermission();
    }

    @Override
    public void initViews() {
        super.initViews();
        searchIcon = (ImageView) contentView.findViewById(R.id.iv_search_icon);
        searchLabel = (TextView) contentView.findViewById(R.id.tv_search_label);
        searchLabel.setText(SkinHelper.lookupString("newble_005"));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        applyBackground();
    }

    private void applyBackground() {
        if (searchLabel != null) {
            searchLabel.setTextColor(ThemeColors.primaryTextColor);
        }
    }

    @Override
    public void onBluetoothReady() {
        super.onBluetoothReady();
        // Fetched from the activity once and reused if onBluetoothReady fires again.
        if (bleScanner == null) {
            bleScanner = ((LinkDeviceAddActivity)getActivity()).getLinkManager();
        }
        AppLogger.log("BLE-SETUP", getLogTag() + " start scan ble...");
        // A new config is built and applied before each scan start.
        BleConfig bleConfig = new com.zentalia.config.BleConfig.Builder().setPacketSize(3).build();
        bleScanner.setConfig(bleConfig);
        bleScanner.startScan(new DeviceReadyListener() {
            @Override
            public void onScanFinished() {
                AppLogger.log("BLE-SETUP", "ble scan finished.");
                // Finish and failure lead to the same page choice, so a scan that found devices
                // before failing still shows them.
                initBluetoothAdapter();
            }

            @Override
            public void onScanFailed(int errorCode) {
                AppLogger.log("BLE-SETUP", "ble scan failed.");
                initBluetoothAdapter();
            }

            @Override
            public void onDeviceReady(BleDevice2 device) {
                AppLogger.log("BLE-SETUP", "ble scan result add ++");
                // Only the map is touched here; the page changes only when the scan ends.
                discoveredDevices.put(device.getAddress(), device);
            }
        });
    }

    private void initBluetoothAdapter() {
        // A scan that ends after the page was left opens nothing.
        if (getActivity() == null) return;
        // Chooses by count alone: one or more devices opens the list page with this map, zero
        // opens FragBLELink2NoDevices.
        if (discoveredDevices != null && discoveredDevices.size() > 0) {
            FragBLELink2DeviceList deviceList = new FragBLELink2DeviceList();
            deviceList.setDevices(discoveredDevices);
            ((LinkDeviceAddActivity)getActivity()).replaceFragment(deviceList, true);
        } else {
            FragBLELink2NoDevices noDevices = new FragBLELink2NoDevices();
            ((LinkDeviceAddActivity)getActivity()).replaceFragment(noDevices, true);
        }
    }

}

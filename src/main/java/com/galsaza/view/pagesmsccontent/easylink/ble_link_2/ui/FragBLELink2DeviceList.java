/*
 * Lists nearby BLE devices from a scan and lets the user pick one before moving on to Wi-Fi setup.
 * onBluetoothReady clears the shared address map and the adapter, then starts a scan whose
 * callback merges each found device into both and posts the list to the main-thread handler. The
 * handler reacts to two message codes: 2 restyles and enables the Next button from the adapter's
 * selected position, and 1 ends a pull-to-refresh and rescans. The adapter is created in
 * initViews, so onCreateView must run initViews before bindListeners. Next hands the chosen device
 * to showDeviceStep, which branches on whether Wi-Fi is enabled.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentalia.ble.service.BleManager;
import com.zentalia.ble.service.DeviceReadyListener;
import com.zentalia.config.BleConfig;
import com.zentalia.device.BleDevice2;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui.adapter.BleDeviceAdapter;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class FragBLELink2DeviceList extends FragBLELink2Base {

    TextView infoText1, infoText2;
    RecyclerView recyclerView;
    RefreshLayout refreshLayout;
    Button nextButton;

    private BleManager bleManager;
    /**
     * Set only by item clicks and read by Next, which is enabled only once the adapter has a
     * selected position.
     */
    private BleDevice2 selectedDevice;
    /**
     * Set when a pull-to-refresh starts and cleared when message 1 rescans.
     */
    private boolean refreshing = false;
    private boolean scanPending = false;

    BleDeviceAdapter adapter = null;
    /**
     * Found devices keyed by address, so a device reported again overwrites its entry; onResume
     * rebuilds the list from it without rescanning when it is non-empty.
     */
    private ConcurrentHashMap<String, BleDevice2> devicesByKey = new ConcurrentHashMap<>();

    // 1: refresh delay elapsed, rescan; 2: update the next button state.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Sent 1500 ms after a pull-down refresh: stops the spinner, restyles Next through
            // message 2, then starts a new scan, which empties the list first.
            if (what == 1) {
                refreshing = false;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                handler.sendEmptyMessage(2);
                onBluetoothReady();
            }
            else if (what == 2) {
                initBluetoothAdapter();
            }
        }
    };

    /**
     * Replaces the map reference rather than copying it, so later scans clear and fill the
     * caller's map.
     */
    public void setDevices(ConcurrentHashMap<String, BleDevice2> devices) {
        this.devicesByKey = devices;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_blelink2_devicelist, null);
        initViews();
        bindListeners();
        setupViews();
        initPageView(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        scanPending = false;
        // With devices already in the map, the list is rebuilt from it and no scan is started; an
        // empty or null map starts a fresh scan instead.
        if (devicesByKey != null && devicesByKey.size() > 0) {
            ArrayList<BleDevice2> items = new ArrayList<>();
            items.addAll(devicesByKey.values());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        else {
            onBluetoothReady();
        }
        // Runs last so the Next button matches the adapter's selection after the list is restored
        // or reset.
        initBluetoothAdapter();
    }

    @Override
    public void onDestroyView() {
        // Drops pending messages, including a delayed rescan from pull-to-refresh, so none run
        // after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void initViews() {
        super.initViews();
        infoText1 = (TextView) contentView.findViewById(R.id.tv_info1);

        infoText2 = (TextView) contentView.findViewById(R.id.tv_info2);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycle_view);

        refreshLayout = (RefreshLayout) contentView.findViewById(R.id.refresh_layout);

        nextButton = (Button) contentView.findViewById(R.id.btn_next);

        if (infoText1 != null) {
            infoText1.setText(SkinHelper.lookupString("newble_010"));
        }
        if (infoText2 != null) {
            infoText2.setText(SkinHelper.lookupString("newble_011"));
        }
        if (nextButton != null) {
            nextButton.setText(SkinHelper.lookupString("newble_002"));
        }

        // Created here because bindListeners, which runs after initViews, registers the item click
        // listener on it.
        adapter = new BleDeviceAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        setHeaderBackVisible(contentView, false);
        setHeaderTitleVisible(contentView, true);
        setHeaderCloseVisible(contentView, true);
    }


    @Override
    public void onBluetoothReady() {

        // Each scan starts from an empty map and list, so only devices reported by this scan are
        // shown.
        if (devicesByKey != null) {
            devicesByKey.clear();
        }

        if (adapter != null) {
            adapter.clearItems();
        }

        // Fetched once from the hosting activity; the cast requires the fragment to live in
        // LinkDeviceAddActivity.
        if (bleManager == null) {
            bleManager = ((LinkDeviceAddActivity)getActivity()).getLinkManager();
        }

        AppLog.AppLogger.log("BLE-SETUP", getLogTag() + " start scan ble...");

        BleConfig bleConfig = new BleConfig.Builder()
                .setPacketSize(3)
                .build();
        bleManager.setConfig(bleConfig);
        bleManager.startScan(new DeviceReadyListener() {
            @Override
            public void onScanFinished() {
                AppLog.AppLogger.log("BLE-SETUP", "ble link scan finished.");
            }

            @Override
            public void onScanFailed(int errorCode) {
                AppLog.AppLogger.log("BLE-SETUP", "ble link scan failed.");
            }

            @Override
            public void onDeviceReady(BleDevice2 bleDevice) {

                // Edits the adapter's current list; the result is handed back to the adapter on
                // the main thread below.
                ArrayList<BleDevice2> items = adapter.getItems();
                if (items == null) {
                    items = new ArrayList<>();
                }

                AppLog.AppLogger.log("BLE-SETUP", "ble scan result add ++");

                // Add to found devices
                devicesByKey.put(bleDevice.getAddress(), bleDevice);

                // Look if in the list currently and replace if so, prevents dupes.
                boolean contains = false;
                // Matches when an existing address contains the new one; for example, a device
                // reported twice replaces its row at the same index, so the list length stays the
                // same while its map entry is overwritten.
                for (int i = 0, n = items.size(); i < n; i++) {
                    if (items.get(i).getAddress().contains(bleDevice.getAddress())) {
                        items.set(i, bleDevice);
                        contains = true;
                        break;
                    }
                }

                // Add to list
                if (contains == false) {
                    items.add(bleDevice);
                }

                final ArrayList<BleDevice2> itemsFinal = items;
                // Posting to the main-looper handler keeps adapter and RecyclerView updates on the
                // UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(itemsFinal);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // On refresh pull down.
        refreshLayout.setOnRefreshListener (
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Restyles Next at once, stops the running scan, then schedules message 1
                        // to rescan after 1500 ms.
                        handler.sendEmptyMessage(2);
                        if (bleManager != null) {
                            bleManager.stopScan();
                        }

                        refreshing = true;
                        handler.sendEmptyMessageDelayed(1, 1500);
                    }
                }
        );

        adapter.setOnItemClickListener(new BleDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BleDevice2 device, int position) {
                selectedDevice = device;
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                // Message 2 enables Next now that the adapter has a selected position.
                handler.sendEmptyMessage(2);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on Next being disabled while the adapter has no selected position,
                // because selectedDevice is set only by an item click.
                showDeviceStep(selectedDevice.getDevice());
            }
        });

        infoText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the second info line opens the troubleshooting page.
                FragBLELink2TroubleShooting frag = new FragBLELink2TroubleShooting();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);
            }
        });
    }

    /**
     * With Wi-Fi on, a non-null device goes to the password page and a null one is only logged,
     * leaving the user on this page; with Wi-Fi off, the no-Wi-Fi page receives the device whether
     * null or not.
     */
    private void showDeviceStep(final BluetoothDevice device) {

        WifiManager wifiManager = (WifiManager)WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled() == true) {
            if (device == null) {
                AppLog.AppLogger.log("BLE-SETUP", getLogTag() + "找不到这个设备");
            } else {
                AppLog.AppLogger.log("BLE-SETUP", getLogTag() + "Selected BluetoothDevice: " + device.getName() + ", " + device.getAddress());
                FragBLELink2InputPassword frag = new FragBLELink2InputPassword();
                frag.setDevice(device);
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(frag, true);
            }
        }
        else {
            FragBLELink2NoWiFi wifi = new FragBLELink2NoWiFi();
            wifi.setBluetoothDevice(device);
            ((LinkDeviceAddActivity)getActivity()).replaceFragment(wifi, true);
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();
        applyBackground();

    }

    private void applyBackground() {

        if (infoText1 != null) {
            infoText1.setTextColor(ThemeColors.primaryTextColor);
        }
        if (infoText2 != null) {
            infoText2.setTextColor(ThemeColors.accentColor);
        }
    }

    /**
     * Rebuilds Next's enabled state and background from the adapter's selection: position -1
     * disables it and passes the pressed color as both tint colors, while any other position
     * enables it with the normal and pressed colors.
     */
    private void initBluetoothAdapter() {
        if (adapter != null) {
            int enabledBg = ThemeColors.buttonNormalColor;
            int enabledText = ThemeColors.buttonPressedColor;

            if (adapter.getSelectedPosition() == -1) {
                nextButton.setEnabled(false);
                enabledBg = ThemeColors.buttonPressedColor;
            }
            else {
                nextButton.setEnabled(true);
            }

            ColorStateList btnTextColors = SkinHelper.createPressedColorList(enabledBg, enabledText);
            // A fresh drawable is loaded, mutated, tinted and bounded to its minimum size on every
            // call.
            Drawable buttonDrawable = getResources().getDrawable(R.drawable.btn_background);
            buttonDrawable = SkinHelper.mutateDrawable(buttonDrawable);
            if (btnTextColors != null) {
                buttonDrawable = SkinHelper.tintDrawableWithList(buttonDrawable, btnTextColors);
            }
            if (buttonDrawable != null) {

                if (nextButton != null) {
                    buttonDrawable.setBounds(0, 0, buttonDrawable.getMinimumWidth(), buttonDrawable.getMinimumHeight());
                    nextButton.setBackground(buttonDrawable);
                    nextButton.setTextColor(ThemeColors.buttonTextColor);
                }
            }
        }
    }
}

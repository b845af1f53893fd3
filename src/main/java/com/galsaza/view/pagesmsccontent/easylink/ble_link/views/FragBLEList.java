/*
 * Lists nearby Bluetooth LE devices found by the host activity's link manager and sends the user
 * to the next setup step for the one they tap. Each resume first runs the location checks. On API
 * 25 only, a GPS check comes first and can send the user to location settings. Then the location
 * permission is checked. After that, initBluetooth runs once per resume, guarded by
 * LinkDeviceAddActivity.initialized. It gets the adapter, asks the user to turn Bluetooth on if it
 * is off, and starts a scan. Scan results are merged by address into the list adapter. A finished
 * or failed scan schedules a rescan through scanHandler, so scanning repeats until onPause stops
 * it and drops the manager.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalia.device.BleDevice2;
import com.zentalia.ble.service.BleManager;
import com.zentalia.ble.service.DeviceReadyListener;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.zalsabex.FontManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ExternalAppUtils;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.ConfirmDialog3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.adapter.DeviceListAdapter;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.PureConfigStore;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkWifiNoInternet;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class FragBLEList extends FragBLEBase {

    private View rootView;

    private TextView titleText;

    public RefreshLayout refreshLayout;

    private TextView hintText;

    private ListView listView;

    private DeviceListAdapter deviceAdapter;

    /**
     * Prefix, with surrounding spaces, for every AppLogger line written by this fragment.
     */
    private String logTag = " FragBLEList ";

    /**
     * Taken from the host activity in initBluetooth and stopped, disconnected and set to null in
     * onPause, so each use checks for null.
     */
    BleManager bleScanner;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Keyed by device address, so a device seen again replaces its earlier entry; cleared when a
     * device is selected.
     */
    private ConcurrentHashMap<String, BleDevice2> discoveredDevices = new ConcurrentHashMap<>();

    boolean scanning = false;

    boolean refreshing = false;

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. Message 1 means "scan again". Any message first clears the refresh spinner. The
     * same handler also carries the pull-to-refresh delay and the list updates, so
     * removeCallbacksAndMessages cancels all of them together.
     */
    Handler scanHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshing = false;
            if(refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if(getActivity() != null) {
                switch (msg.what) {
                    case 1://重新扫描
                        startScan();
                        break;
                }
            }
        }
    };

    boolean isResumed = true;
    /**
     * Ensures the system permission dialog is requested at most once per fragment instance; later
     * resumes without the grant do nothing.
     */
    private boolean locationPermissionRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_ble_list, null);
        // initViews must run before setListeners, because the listeners attach to refreshLayout
        // and deviceAdapter, which initViews creates.
        initViews();
        setListeners();
        initData();
        initSkin(rootView);



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;
        // Resetting the flags here lets a rescan start cleanly after the scan stopped in onPause.
        scanning = false;

        //这个信号量是在重新开机或者重新进入应用里的时候做初始化扫描服务的
        LinkDeviceAddActivity.initialized = true;
        // Only API 25 checks that GPS is on before the permission step; every other level goes
        // straight to the permission check.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ensureLocation(getActivity());
        }else {
            requestLocationPermission();
        }
    }

    public void initViews(){
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);

        // Starts empty; onDeviceReady fills it as scan results arrive.
        deviceAdapter = new DeviceListAdapter(getActivity(), new ArrayList<BleDevice2>());
        listView.setAdapter(deviceAdapter);

        FontManager.setTextWithStyle(titleText, SkinHelper.lookupString("adddevice_Select_speaker"), 1);
        setPageTitle(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));
        hintText.setText(SkinHelper.lookupString("adddevice_Looking_for_speakers_to_set_up___"));
        setBackVisible(rootView, true);
        setNextVisible(rootView, false);

        
        initPageLayout(rootView);
    }

    private void initBluetooth() {
        // Without BLE support, or below Lollipop just after, the method shows a failure toast and
        // returns, so no scan ever starts.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Fail"));
            return;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Fail"));
            return;
        }


        if(bleScanner == null) {
            // The host must be a LinkDeviceAddActivity, or this cast throws ClassCastException.
            bleScanner = ((LinkDeviceAddActivity)getActivity()).getLinkManager();
        }

        if(getActivity() != null) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();

            if (bluetoothAdapter == null) {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Fail"));
            } else {
                // Either starts the scan now or, if Bluetooth is off, asks the system to turn it
                // on; the scan then starts from onActivityResult.
                enableBluetooth();
            }
        }
    }

    public void setListeners() {
        // Pull to refresh: stop the current scan and start a new one after a short pause
        refreshLayout.setOnRefreshListener(() -> {
            if (bleScanner != null) {
                bleScanner.stopScan();
            }
            refreshing = true;
            scanning = false;
            // The restart goes through scanHandler, so a device selection during the 2000 ms wait
            // cancels it.
            scanHandler.postDelayed(() -> {
                if (getActivity() != null) {
                    startScan();
                }
            }, 2000);
        });
        deviceAdapter.setListener(entity -> onDeviceSelected(entity));
    }

    private void onDeviceSelected(BleDevice2 entity){
        AppLogger.log("BLE-SETUP", logTag + "selected BLEDeviceEntity: " + entity.getDevice().getAddress());
        
        if(entity == null) {
            AppLogger.log("BLE-SETUP", logTag + "找不到这个设备");
            
            return;
        }
        

        // Drops any pending rescan or refresh restart, so scanning does not start again after this
        // page is left.
        scanHandler.removeCallbacksAndMessages(null);
        
        if(discoveredDevices != null) {
            discoveredDevices.clear();
        }

        // A state of "0" leads to the Wi-Fi password screen; any other value leads to the
        // no-internet screen. The chosen device is handed over in both cases.
        if(PureConfigStore.getWifiInternetState(getActivity()).equals("0")){

            FragBLEInputPwd pwdFragment = new FragBLEInputPwd();
            pwdFragment.setBluetoothDevice(entity.getDevice());

            ((LinkDeviceAddActivity) getActivity()).replaceFragment(pwdFragment, true);

        } else {

            FragEasyLinkWifiNoInternet frag = new FragEasyLinkWifiNoInternet();
            frag.setDevice(entity.getDevice());
            frag.setCancelVisible(true);

            ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);

        }
    }

    public void initData(){

    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            FragmentNavigator.popBack(getActivity());
        }
    }

    @Override
    public void goNext() {
        super.goNext();
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Does nothing when there is no adapter or Bluetooth is off. The scanning flag is set even
     * when bleScanner is null, as it is after onPause.
     */
    final void startScan() {

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }

        scanning = true;

        if(bleScanner != null) {
            bleScanner.startScan(scanCallback);
        }
    }

    private DeviceReadyListener scanCallback = new DeviceReadyListener() {
        @Override
        public void onScanFinished() {

            refreshing = false;
            scanning = false;
            // After 500 ms, message 1 makes scanHandler clear the spinner and call startScan
            // again, so scans repeat for as long as the page stays active.
            scanHandler.sendEmptyMessageDelayed(1, 500);

        }

        @Override
        public void onScanFailed(int error) {

            refreshing = false;
            scanning = false;
            // Failures are handled like a normal finish and retried with no limit; the error code
            // is not used.
            scanHandler.sendEmptyMessageDelayed(1, 500);
          
        }


        @Override
        public void onDeviceReady(final BleDevice2 deviceEntity) {

            ArrayList<BleDevice2> deviceEntities;
            // Works on the list returned by getItems and merges the new device into it before
            // handing it back to the adapter.
            deviceEntities = deviceAdapter.getItems();

            if (deviceEntities == null) {
                deviceEntities = new ArrayList<>();
            }

            discoveredDevices.put(deviceEntity.getAddress(), deviceEntity);


            int deviceIndexToUpdate = -1;
            int count = deviceEntities.size();

            for (int i = 0; i < count; i++) {
                // Matches when a stored address contains the new one. For example, with [A, B]
                // listed, B seen again replaces index 1, while a new device C is appended and the
                // list grows to 3.
                if(deviceEntities.get(i).getAddress().contains(deviceEntity.getAddress())) {
                    deviceIndexToUpdate = i;
                    break;
                }
            }

            if (deviceIndexToUpdate >= 0) {
                deviceEntities.set(deviceIndexToUpdate, deviceEntity);
            } else {
                deviceEntities.add(deviceEntity);
            }

            final ArrayList<BleDevice2> deviceList = deviceEntities;

            // setItems and notifyDataSetChanged run on scanHandler's thread rather than on the
            // scan callback's thread.
            scanHandler.post(new Runnable() {
                @Override
                public void run() {

                    deviceAdapter.setItems(deviceList);
                    deviceAdapter.notifyDataSetChanged();

                }
            });

        }
    };


    private void requestLocationPermission() {
        // Below API 23 there is no runtime permission, so Bluetooth setup runs straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

                }
                if (!locationPermissionRequested) {
                    locationPermissionRequested = true;
                    // Request code 1 is the code handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            } else {
                // Clearing the flag after initBluetooth keeps setup to once per resume; onResume
                // sets it true again.
                if(getActivity() != null && LinkDeviceAddActivity.initialized) {
                    initBluetooth();
                    LinkDeviceAddActivity.initialized = false;
                }
            }
        } else {
            if(getActivity() != null && LinkDeviceAddActivity.initialized) {
                initBluetooth();
                LinkDeviceAddActivity.initialized = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A denial or an empty result, as when the dialog is dismissed, leaves Bluetooth
                // uninitialised and the list empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(getActivity() != null && LinkDeviceAddActivity.initialized) {
                        initBluetooth();
                        LinkDeviceAddActivity.initialized = false;
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            // Code 1 here is the Bluetooth enable request from enableBluetooth. If the user
            // declines, the back stack is popped.
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    getActivity().runOnUiThread(() -> startScan());
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            // Code 1259 returns from the location settings screen opened by showLocationDialog;
            // GPS is checked again there.
            case 1259:
                if(isLocationEnabled(getActivity()))
                    requestLocationPermission();
                else{
                    goBack(); //如果定位功能没开启按返回按钮会回到上一级
                }
                break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
        }
    }


    private void enableBluetooth() {
        if(bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable result comes back to onActivityResult with code 1, which starts the
                // scan when the result is RESULT_OK.
                startActivityForResult(enableBtIntent, 1);
            } else {
                startScan();
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();

        isResumed = false;
        
        // Once the manager is dropped, only initBluetooth on a later resume fetches it again;
        // until then startScan does nothing.
        if(bleScanner != null) {
            bleScanner.stopScan();
            bleScanner.disconnect();
            bleScanner = null;
        }
    }

    private boolean isLocationEnabled(Context contex) {
        if(getActivity() == null){
            return false;
        }
        return ExternalAppUtils.isGpsEnabled(contex);
    }


    /**
     * GPS on leads to the permission check; GPS off leads to the dialog, whose settings path comes
     * back through onActivityResult code 1259.
     */
    private void ensureLocation(final Context context){

        if(getActivity() == null){
            return;
        }
        if(ExternalAppUtils.isGpsEnabled(context))
            requestLocationPermission();
        else {
            showLocationDialog();
        }
    }


    public void showLocationDialog(){
        ConfirmDialog3 dlg = new ConfirmDialog3(getActivity());
        dlg.hideTitle();
        dlg.setMessage(SkinHelper.lookupString("Allow the app to access device's location?"));
        dlg.setButtonTexts(SkinHelper.lookupString("ALLOW"), SkinHelper.lookupString("DENY"));
        // onConfirm leaves the page through goBack, while onCancel opens the system location
        // settings for result 1259.
        dlg.setListener(new ConfirmDialog3.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dlg) {
                dlg.dismiss();
                goBack();
            }

            @Override
            public void onCancel(Dialog dlg) {
                dlg.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1259);
            }
        });
        dlg.show();
    }
}

/*
 * Shared flow for BLE setup pages: a location check, then a BLE support check, then a request to
 * switch Bluetooth on, then the onBluetoothReady hook that subclasses override. Subclasses set
 * contentView and call initViews, bindListeners and setupViews; the base supplies empty defaults
 * plus the skin background. The static LinkDeviceAddActivity.initialized flag lets the Bluetooth
 * check run once and is cleared afterwards. Request code 1 serves both the permission request and
 * the enable-Bluetooth activity, told apart by which callback receives it.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ExternalAppUtils;
import com.galsaza.view.dlg.ConfirmDialog3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

/**
 * Base class for BLE LinkDeviceFragment
 */
public class FragBLELink2Base extends FragEasyLinkBackBase {
    /**
     * Request code for the location settings screen opened from showLocationDialog. It is handled
     * in onActivityResult.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1259;

    protected View contentView;
    /**
     * Re-fetched from BluetoothManager on each initBluetoothAdapter call. It is null when the
     * device has no adapter.
     */
    private BluetoothAdapter bluetoothAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logger.log("BLE-SETUP", getTagName() + "onCreate");

    }

    /**
     * Empty hook. Subclasses find their views here once contentView is inflated.
     */
    public void initViews() {

    }

    public void bindListeners() {

    }

    /** Wires the page's header buttons (back, next) to goBack and goNext. */
    public void bindListeners(View rootView) {
        setupNavButtons(rootView);
    }

    public void setupViews() {
        applyBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void applyBackground() {
        // Needs contentView already set. When the skin has no "network_background_n" drawable, the
        // layout's own background stays.
        if (contentView != null) {
            Drawable drawable = SkinHelper.getDrawable("network_background_n");
            if (drawable != null) {
                contentView.setBackground(drawable);
            }
        }
    }

    /**
     * Fold the soft keyboard
     */
    protected void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            Boolean isOpen = imm.isActive();
            if (imm != null & isOpen) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * Check Location Permission (M)
     */
    protected void ensureLocationPermission() {
        // Only API 25 (N_MR1) checks that location services are on before asking for the
        // permission. Every other version asks for the permission directly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            checkLocationSettings(getActivity());
        } else {
            requestLocationPermission();
        }
    }


    public boolean isBluetoothEnabled() {
        // Returns false both when detached and when there is no adapter, so callers treat either
        // case as Bluetooth off.
        if (getActivity() == null) return false;
        initBluetoothAdapter();
        if (bluetoothAdapter == null)
            return false;
        return bluetoothAdapter.isEnabled();
    }

    private void initBluetoothAdapter() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Checks BLE support and asks to enable Bluetooth
     */
    private void checkBluetoothAvailable() {
        // Each of the three failure cases (no BLE feature, API below 21, no adapter) shows the
        // same content_Fail toast and stops there. Success goes on to enableBluetooth.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Fail"));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Fail"));
        } else {
            initBluetoothAdapter();
            if (bluetoothAdapter == null) {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Fail"));
            } else {
                enableBluetooth();
            }
        }
    }


    private void checkLocationSettings(Context context) {
        if (getActivity() != null) {
            // With location services off, the dialog offers the settings screen. Its result comes
            // back in onActivityResult under REQUEST_CODE_OPEN_GPS.
            if (ExternalAppUtils.isGpsEnabled(context)) {
                requestLocationPermission();
            } else {
                showLocationDialog();
            }
        }
    }

    /**
     * Requesting Location Permission
     */

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Location permission not granted yet
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The rationale check has no effect; the request is made either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // No rationale is shown
                }
                // Code 1 is matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            } else {
                // The permission is already held, so the Bluetooth check runs once and the shared
                // flag is cleared; later calls skip it.
                if (getActivity() != null && LinkDeviceAddActivity.initialized) {
                    checkBluetoothAvailable();
                    LinkDeviceAddActivity.initialized = false;
                }
            }
        } else {
            // Below API 23 there is no runtime request, so only the one-time flag gates the check.
            if (getActivity() != null && LinkDeviceAddActivity.initialized) {
                checkBluetoothAvailable();
                LinkDeviceAddActivity.initialized = false;
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults or a denial leaves the flow where it is. Only a grant goes
                // on to the one-time Bluetooth check.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (getActivity() != null && LinkDeviceAddActivity.initialized) {
                        checkBluetoothAvailable();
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
        switch (requestCode) {
            case 1: {
                // Result of the Bluetooth enable request
                if (resultCode == Activity.RESULT_OK) {
                    // Posted to the UI thread with a second activity check, because the fragment
                    // may detach before the runnable executes.
                    getActivity().runOnUiThread(() -> {
                        if (getActivity() != null) {
                            onBluetoothReady();
                        }
                    });
                } else {
                    // Declining the Bluetooth request pops the back stack.
                    getActivity().getSupportFragmentManager()
                            .popBackStack();
                }
                break;
            }
            case REQUEST_CODE_OPEN_GPS: {
                // Returned from the location settings
                if (isLocationEnabled(getActivity())) {
                    requestLocationPermission();
                } else {
                    goBack();
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Whether location services are enabled
     *
     * @param context
     */
    private boolean isLocationEnabled(Context context) {
        if (getActivity() == null) {
            return false;
        }
        return ExternalAppUtils.isGpsEnabled(context);
    }

    private void enableBluetooth() {
        // If Bluetooth is already on, the hook is called directly. Otherwise the answer to the
        // system enable request arrives in onActivityResult with code 1.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }else{
                onBluetoothReady();
            }
        }
    }

    /**
     * Called once Bluetooth is enabled; subclasses override it.
     */
    public void onBluetoothReady(){

    }

    /**
     * show location dialog
     */
    public void showLocationDialog() {
        final ConfirmDialog3 dialog = new ConfirmDialog3(getActivity());
        dialog.setupDialog();
        dialog.setMessage(SkinHelper.lookupString("Allow the app to access device's location?"));
        dialog.setButtons(SkinHelper.lookupString("ALLOW"), SkinHelper.lookupString("DENY"));
        dialog.setConfirmListener(new ConfirmDialog3.ConfirmListener() {

            @Override
            public void onConfirm(Dialog dialog) {
                // The confirm button ("DENY") backs out, while "ALLOW" opens location settings.
                dialog.dismiss();
                goBack();

            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
            }
        });
        dialog.show();
    }
}

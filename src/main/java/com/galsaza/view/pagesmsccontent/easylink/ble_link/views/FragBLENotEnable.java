/*
 * Shown while Bluetooth is off: asks the user to open the system Bluetooth settings, and switches
 * the host activity to the device search step as soon as Bluetooth is available. A receiver on the
 * activity is registered in onCreate and removed in onDestroy. It acts only on Bluetooth state
 * broadcasts. onResume checks availability directly as well, which covers the return from the
 * settings screen. The coarse location permission is requested on the first resume of each
 * instance.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.ble.service.BleManager;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class FragBLENotEnable extends FragBLEBase {

    private View rootView = null;
    private TextView messageText;
    private ImageView iconImage;
    private Button nextButton;

    /**
     * Only STATE_OFF and STATE_ON are handled, and both defer to BleManager.isBluetoothAvailable
     * rather than the state value. A missing extra defaults to 0, which matches neither case.
     */
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_ON:
                        Log.d(" tag ", "onReceive: ACTION_STATE_CHANGED " + state);
                        if (BleManager.isBluetoothAvailable(getContext())) {
                            goToDeviceSearch();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Keeps the receiver from being registered twice on the activity.
     */
    private boolean receiverRegistered = false;
    private boolean locationPermissionRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration uses getActivity(), so it depends on the fragment being attached, which
        // holds by onCreate.
        registerStateReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!locationPermissionRequested) {
            locationPermissionRequested = true;
            requestLocationPermission();
        }
        // Catches Bluetooth being turned on while the settings screen was open, in case the
        // broadcast was not received.
        if (BleManager.isBluetoothAvailable(getContext())) {
            goToDeviceSearch();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, while initViews and setListeners run
        // again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_not_enable, null);
        }

        initViews();
        setListeners();
        initData();

        return rootView;
    }

    public void initViews() {
        setNextVisible(rootView, false);
        setBackVisible(rootView, false);
        setCloseVisible(rootView, true);
        setPageTitle(rootView, SkinHelper.lookupString("app_title"));
        messageText = (TextView) rootView.findViewById(R.id.tv_txt1);
        iconImage = (ImageView) rootView.findViewById(R.id.iv_image);
        nextButton = (Button) rootView.findViewById(R.id.next);

        iconImage.setImageResource(R.drawable.link_no_ble_icon);

        if (messageText != null) {
            messageText.setText(SkinHelper.lookupString("adddevice_Bluetooth_is_currently_turned_off__Please_open_your_Bluetooth_settings_and_enable_Bluetooth_to_conti"));
            messageText.setTextColor(ThemeColors.textColor);
        }
        if (nextButton != null) {
            nextButton.setText(SkinHelper.lookupString("adddevice_Open_Bluetooth_settings"));
            nextButton.setBackground(SkinHelper.getButtonBackground());
        }

        applyLayout();
    }

    public void setListeners() {
        // No result is expected from settings; the change is picked up by the receiver or by
        // onResume.
        nextButton.setOnClickListener(view -> startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
    }

    public void initData() {

    }

    public void applyLayout() {
        initPageLayout(rootView);
    }

    /**
     * The host must be a LinkDeviceAddActivity, or this cast throws ClassCastException.
     */
    private void goToDeviceSearch() {
        ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
    }

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int perm = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                }
                // No handler in this class reads request code 66, so the grant outcome does not
                // affect navigation here.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        66);
            }
        }
    }

    @Override
    public void onDestroy() {
        unregisterStateReceiver();
        super.onDestroy();
    }

    private void registerStateReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            // onReceive ignores every action except Bluetooth state changes, so these extra
            // actions only cause deliveries that do nothing.
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterStateReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(stateReceiver);
        }
    }

}

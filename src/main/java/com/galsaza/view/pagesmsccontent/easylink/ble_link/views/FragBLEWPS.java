/*
 * Fragment for the Wi-Fi setup step that lets the user continue only while Bluetooth is on.
 * onCreate registers a broadcast receiver, and onDestroy removes it; onCreateView fills the views,
 * binds Continue, and starts one background thread that probes a configured URL and stores an
 * internet-state flag. Each onResume requests coarse location on API 23+, and once it is granted,
 * checks BLE support and the adapter, after which updateBluetoothState switches the page between
 * setup instructions and a turn-on-Bluetooth message. Continue opens FragBLEList when Bluetooth is
 * on, and otherwise opens the system Bluetooth settings.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.util.BleSession;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.PureConfigStore;
import config.ThemeColors;

public class FragBLEWPS extends FragBLEBase {
    private View rootView = null;
    private TextView titleText;
    private TextView hintText;
    private TextView hintSubText;
    private ImageView tipImage;
    private Button nextButton;
    ImageLoadConfig imageConfig;
    private AnimationDrawable spinnerAnimation;
    private BluetoothAdapter bluetoothAdapter;
    private BleSession bleHelper;
    /**
     * Written only by updateBluetoothState, so it stays false until an adapter has been found and
     * reported enabled, and until then Continue leads to Bluetooth settings.
     */
    private boolean bluetoothEnabled;
    /**
     * Only ACTION_STATE_CHANGED carrying STATE_OFF or STATE_ON reaches updateBluetoothState;
     * transitional states, a missing extra (default 0) and the Wi-Fi and connectivity actions also
     * registered have no effect.
     */
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_ON:
                        updateBluetoothState();
                        break;
                }
            }
        }
    };
    /**
     * Set once the receiver is registered, so a second registerStateReceiver call does not
     * register it again, and unregisterStateReceiver skips unregistering when it was never
     * registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Created at most once per fragment instance, so recreating the view does not start a second
     * internet probe.
     */
    private NetworkCheckThread networkCheckThread;
    /**
     * Limits the permission dialog to one request per fragment instance; onResume runs again after
     * the dialog closes, and without this a refusal would reopen it.
     */
    private boolean permissionRequested = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so Bluetooth toggles are heard for the
        // whole fragment lifetime, not just while a view exists.
        this.registerStateReceiver();
    }

    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the permission dialog or the Bluetooth settings
        // screen re-evaluates the page.
        this.requestLocationPermission();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; only the first call inflates, but the
        // steps below rerun each time on the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_wps, null);
        }
        initViews();
        bindListeners();
        startNetworkCheck();
        initPageView(rootView);
        showHelpButton(rootView, true);
        return rootView;
    }

    public void onDestroy() {
        unregisterStateReceiver();
        super.onDestroy();
    }

    public void initViews() {
        showBackButton(rootView, false);
        // This title lasts only until refreshTexts, at the end of this method, replaces it with
        // the Wi-Fi setup string.
        setHeaderTitle(rootView, SkinHelper.lookupString("adddevice_Press_to_Enter_Setup_Mode"));
        this.titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        this.hintText = (TextView) rootView.findViewById(R.id.vezlink_wps_hinta);
        this.hintSubText = (TextView) rootView.findViewById(R.id.vezlink_wps_hinta1);
        this.tipImage = (ImageView) rootView.findViewById(R.id.iv_wps_tips);
        this.nextButton = (Button) rootView.findViewById(R.id.next);
        // Loads the tip drawable as an animated GIF, with the memory cache left on and the source
        // cached on disk.
        this.imageConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).
                setSkipMemoryCache(false).
                setAsGif(true).
                setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
        GlideMgtUtil.loadResId(this.getActivity(), this.tipImage, R.drawable.pure_wifisetup, this.imageConfig,
                null);
        // Views are null-checked here because findViewById returns null when the layout lacks an
        // id.
        if (this.titleText != null) {
            FontManager.setTextWithStyle(this.titleText, SkinHelper.lookupString("adddevice_Connect_speaker"),
                    Typeface.BOLD);
        }
        if (this.hintSubText != null) {
            String s01 = SkinHelper.lookupString(
                    "adddevice_Press_and_hold_the_Action_button_for_6_seconds_to_connect_your_speaker_to_the_Wi_Fi_network_");
            String s11 = SkinHelper.lookupString("adddevice_not");
            String s21 = SkinHelper.lookupString("adddevice_Action");
            String s31 = SkinHelper.lookupString("adddevice_Continue");
            // The full instruction sentence is passed together with three further localized words
            // taken from the same string table.
            FontManager.setTextWithSpans(this.hintSubText, s01, s11, s21, s31);
            this.hintSubText.setTextColor(ThemeColors.textColor);
        }
        if (this.hintText != null) {
            String s0 = SkinHelper.lookupString(
                    "adddevice_When_the_light_ring_is_spinning_yellow__tap_Continue_");
            this.hintText.setText(s0);
            this.hintText.setTextColor(ThemeColors.textColor);
        }

        if (this.nextButton != null) {
            this.nextButton.setText(SkinHelper.lookupString("adddevice_Continue"));
            this.nextButton.setBackground(SkinHelper.getButtonBackground());
        }
        // Must run after rootView is set; it does nothing when rootView is null.
        this.refreshTexts();
    }

    public void bindListeners() {
        // Requires initViews to have run first, since nextButton is read from the layout there.
        this.nextButton.setOnClickListener(WpsClickListener.create(this));
    }

    /**
     * Runs on NetworkCheckThread; a successful GET stores "0" and any failure stores "1", and the
     * activity is checked first because the callback can arrive after the fragment has detached.
     */
    public void checkInternet() {
        String url = SkinHelper.lookupString("http_check_wifi_internet");
        HttpClient2.getInstance().get(url, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                Log.d("HAVNETWORK", "有网络");
                if ((FragBLEWPS.this.getActivity() != null)) {
                    PureConfigStore.saveWifiInternetState(FragBLEWPS.this.getActivity(), "0");
                }
            }

            @Override
            public void onFailure(Exception error) {
                Log.d("HAVNETWORK", "无网络");
                if ((FragBLEWPS.this.getActivity() != null)) {
                    PureConfigStore.saveWifiInternetState(FragBLEWPS.this.getActivity(), "1");
                }
            }
        });
    }

    /**
     * Starts the probe only when no thread exists yet; the thread is never cleared, so the probe
     * runs once per instance.
     */
    public void startNetworkCheck() {
        if (networkCheckThread == null) {
            networkCheckThread = new NetworkCheckThread();
            networkCheckThread.start();
        }
    }

    /**
     * Resets the header from the current skin strings, leaving the title as the Wi-Fi setup text.
     */
    public void refreshTexts() {
        if (this.rootView != null) {
            refreshHeader(this.rootView);
            setHeaderTitle(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));
        }
    }

    @Override
    public void goBack() {
        // Either value of LinkDeviceAddActivity.fromLinkLoader leads to popping the fragment back
        // stack.
        super.goBack();
        if (this.getActivity() != null) {
            if (LinkDeviceAddActivity.fromLinkLoader) {
                this.getActivity().getSupportFragmentManager().popBackStack();
            } else {
                this.getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        if (this.spinnerAnimation != null) {
            this.spinnerAnimation.stop();
            this.spinnerAnimation = null;
            System.gc();
        }
        // When Bluetooth is off, the settings screen opens instead; the receiver, or the next
        // onResume, updates the page once the user switches it on.
        if (this.bluetoothEnabled) {
            ((LinkDeviceAddActivity) this.getActivity()).replaceFragment(new FragBLEList(), true);
        } else {
            this.getActivity().startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
        }
    }

    private void updateBluetoothState() {
        // Does nothing until checkBluetoothAdapter has stored an adapter, so state broadcasts that
        // arrive earlier are ignored.
        if (this.bluetoothAdapter != null) {
            // The enabled branch restores the full instructions, image and Continue button; the
            // disabled branch hides them and shows only the turn-on-Bluetooth message.
            if (this.bluetoothAdapter.isEnabled()) {
                this.bluetoothEnabled = true;
                this.nextButton.setText(SkinHelper.lookupString("adddevice_Continue"));
                this.nextButton.setVisibility(View.VISIBLE);
                String s01 = SkinHelper.lookupString(
                        "adddevice_Press_and_hold_the_Action_button_for_6_seconds_to_connect_your_speaker_to_the_Wi_Fi_network_");
                String s11 = SkinHelper.lookupString("adddevice_not");
                String s21 = SkinHelper.lookupString("adddevice_Action");
                // Only an exact "non" for the Action word is replaced, before the spans are built.
                if (s21.equals("non")) {
                    s21 = "absence";
                }
                String s31 = SkinHelper.lookupString("adddevice_Continue");
                FontManager.setTextWithSpans(this.hintSubText, s01, s11, s21, s31);
                this.tipImage.setVisibility(View.VISIBLE);
                this.hintSubText.setVisibility(View.VISIBLE);
                String s0 = SkinHelper.lookupString("adddevice_When_the_light_ring_is_spinning_yellow__tap_Continue_");
                this.hintText.setText(s0);
                this.hintText.setTextColor(ThemeColors.textColor);
                this.hintSubText.setTextColor(ThemeColors.textColor);
            } else {
                this.bluetoothEnabled = false;
                this.nextButton.setVisibility(View.GONE);
                this.hintText.setText(SkinHelper.lookupString("adddevice_Please_turn_on_Bluetooth_on_your_mobile_device_"));
                this.hintSubText.setVisibility(View.GONE);
                this.tipImage.setVisibility(View.GONE);
            }
        }

    }

    private void checkBluetoothAdapter() {
        // Without the BLE system feature, a "Fail" toast is shown and no adapter is stored, so the
        // page stays as initViews left it and bluetoothEnabled stays false.
        if (!this.getActivity().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            Toast.makeText(this.getActivity(), SkinHelper.lookupString("Fail"), Toast.LENGTH_SHORT).show();
        } else {
            // Below Lollipop nothing is set up here, so Continue keeps opening Bluetooth settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The session is created once and reused on later resumes.
                if (this.bleHelper == null) {
                    this.bleHelper = new BleSession(this.getActivity());
                }

                if (this.getActivity() != null) {
                    BluetoothManager bluetoothManager = (BluetoothManager)
                            this.getActivity().getSystemService("bluetooth");
                    this.bluetoothAdapter = bluetoothManager.getAdapter();
                    // A device with no adapter gets the same "Fail" toast, and the page keeps its
                    // initial state.
                    if (this.bluetoothAdapter == null) {
                        Toast.makeText(this.getActivity(), SkinHelper.lookupString("Fail"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        this.updateBluetoothState();
                    }
                }
            }
        }
    }

    /**
     * On API 23 and above, coarse location must be granted before the adapter is checked. When it
     * is not granted, only the request is made here, once per fragment instance; the check happens
     * on a later resume once it has been granted.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A result of 0 is PackageManager.PERMISSION_GRANTED; any other value means the
            // permission is still missing.
            if (ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), "android.permission.ACCESS_COARSE_LOCATION")) {
                }

                if (!this.permissionRequested) {
                    this.permissionRequested = true;
                    ActivityCompat.requestPermissions(this.getActivity(),
                            new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 66);
                }
            } else {
                if (this.getActivity() != null) {
                    this.checkBluetoothAdapter();
                }

            }
        } else if (this.getActivity() != null) {
            this.checkBluetoothAdapter();
        }
    }

    /**
     * Besides the Bluetooth state action, Wi-Fi and connectivity actions are added, but
     * stateReceiver reacts only to the Bluetooth one.
     */
    private void registerStateReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * getActivity() must still be non-null here, which holds because this runs from onDestroy
     * before super.onDestroy.
     */
    private void unregisterStateReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(stateReceiver);
        }
    }

    /**
     * Moves checkInternet off the main thread; the thread ends once the request has been handed to
     * HttpClient2.
     */
    class NetworkCheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            checkInternet();
        }
    }

}

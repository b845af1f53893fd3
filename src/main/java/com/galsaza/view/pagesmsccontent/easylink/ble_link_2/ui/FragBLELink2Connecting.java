/*
 * Sends the phone's current Wi-Fi SSID and stored password to the chosen BluetoothDevice through
 * the host's BleManager. On a BLE answer it polls DeviceRegistry for the returned uuid until the
 * speaker appears, then shows the success or failure screen. Two Timers run the waits:
 * timeoutTimer is a 60-second watchdog restarted on each resume, and searchTimer is a 40-second
 * poll started after the BLE reply. Their tasks run off the main thread, so results go through
 * messageHandler codes (2 success, 3 failure with lastError, -2 fixed-message failure, -1
 * disconnect). setBluetoothDevice must be called before the fragment resumes, or no connect
 * starts.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.ble.service.BleManager;
import com.zentalia.ble.service.ResponseCallback;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

import java.util.Timer;
import java.util.TimerTask;

public class FragBLELink2Connecting extends FragBLELink2Base {

    TextView infoText1;
    TextView infoText2;
    ImageView iconBg;
    ImageView icon;
    BluetoothDevice bluetoothDevice;
    BleManager bleConnector;
    private Timer searchTimer;
    private Timer timeoutTimer;
    /**
     * Created in onCreate; it looks up the saved password for the current SSID.
     */
    private PasswordStore wifiPasswordCodec = null;
    /**
     * True from the start of a connect attempt until a BLE callback clears it, so a resume does
     * not start a second attempt.
     */
    private boolean connectInProgress = false;
    /**
     * When true, requestLocationPermission returns without connecting.
     */
    private boolean connectBlocked = false;

    /**
     * Holds the message from the last BLE error; case 3 shows it on the failure screen.
     */
    private String lastError = "";

    public void setBluetoothDevice(BluetoothDevice device) {
        this.bluetoothDevice = device;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiPasswordCodec = new PasswordStore(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_blelink2_connecting, null);
        initViews();
        bindListeners();
        setupViews();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connect starts at most once per pending attempt, while the watchdog restarts with a
        // fresh start time on every resume.
        applyBackground();
        initBluetoothAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops both timers when the fragment stops; the BLE link itself is not disconnected here.
        checkBluetoothAvailable();
        cancelSearchTimer();
    }

    private void applyBackground() {
        // The flag is set before requestLocationPermission's early returns, so a resume with no
        // device leaves it set, and later resumes do not call it again until a callback clears it.
        if (!connectInProgress) {
            connectInProgress = true;
            requestLocationPermission();
        }
    }

    private void initBluetoothAdapter() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // Checks every 2 s starting at once and fires only after more than 60 s: the check at
        // exactly 60 s is not greater, so the failure comes at about 62 s.
        final long startTime = System.currentTimeMillis();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 60 * 1000) {
                    AppLog.appLogger.error("BLE-SETUP", getLogTag() + " link speaker timeout!");
                    timeoutTimer.cancel();
                    // The task runs on the Timer thread, so the failure screen is reached through
                    // messageHandler.
                    messageHandler.sendEmptyMessage(3);
                }
            }
        }, 0, 2 * 1000);
    }

    private void checkBluetoothAvailable() {
        // Nulling the field makes later calls no-ops; the callbacks, onStop and goBack all call
        // it.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private void requestLocationPermission() {
        if (bluetoothDevice == null) {
            return;
        }
        if (connectBlocked) {
            return;
        }
        // read wifi then connect
        WifiInfo activeWifiInfo = WifiHelper.getConnectionInfo();
        // The SSID is sent without quotes, but the password is looked up with the raw, possibly
        // quoted SSID as the key.
        String ssid = WifiHelper.stripQuotes(activeWifiInfo.getSSID());
        String password = wifiPasswordCodec.getPassword(activeWifiInfo.getSSID());
        if (bleConnector == null) {
            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            // The BleManager is taken from the host activity once and reused for connect and
            // disconnect.
            bleConnector = activity.getLinkManager();
        }
        bleConnector.connect(bluetoothDevice, ssid, password, bleCallback);
    }

    /**
     * Each BLE outcome ends the attempt and stops the watchdog: an error records its message and
     * posts failure code 3, and a reply starts searching for the speaker at the returned ip and
     * uuid.
     */
    ResponseCallback bleCallback = new ResponseCallback() {
        @Override
        public void onError(int code, String msg) {
            connectInProgress = false;
            lastError = msg;
            checkBluetoothAvailable();
            AppLog.appLogger.info("BLE-SETUP", "connectBLEDevice failed: " + code + ", " + msg);
            messageHandler.sendEmptyMessage(3);

        }

        @Override
        public void onResponse(String ip, String uuid) {
            AppLog.appLogger.info("BLE-SETUP", "connectBLEDevice success: " + ip + ",  " + uuid);
            connectInProgress = false;
            checkBluetoothAvailable();
            startSpeakerSearch(ip, uuid);
        }
    };

    /**
     * Turns codes into screen changes on the Looper of the thread that built this fragment.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -2: {
                    FragBLELink2ConnectFailed frag = new FragBLELink2ConnectFailed();
                    frag.setDeviceName(getActivity().getString(R.string.ble_link_error_07));
                    frag.setDevice(bluetoothDevice);
                    LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                    activity.replaceFragment(frag, true);
                    break;
                }

                case -1:
                    if (bleConnector != null) {
                        bleConnector.disconnect();
                    }
                    break;

                case 2:
                    // Messages can arrive after the fragment is detached, so codes 2 and 3 check
                    // getActivity and isAdded first; code 2 also drops the BLE link before showing
                    // success.
                    if (getActivity() != null && isAdded()) {
                        if (bleConnector != null) {
                            bleConnector.disconnect();
                        }
                        FragBLELink2ConnectSuccess frag = new FragBLELink2ConnectSuccess();
                        LinkDeviceAddActivity activity2 = (LinkDeviceAddActivity) getActivity();
                        activity2.replaceFragment(frag, true);
                    }
                    break;

                case 3:
                    if (getActivity() != null && isAdded()) {
                        FragBLELink2ConnectFailed frag3 = new FragBLELink2ConnectFailed();
                        frag3.setDeviceName(lastError);
                        frag3.setDevice(bluetoothDevice);
                        LinkDeviceAddActivity activity3 = (LinkDeviceAddActivity) getActivity();
                        activity3.replaceFragment(frag3, true);
                    }
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        iconBg = (ImageView) contentView.findViewById(R.id.iv_icon_bg);
        icon = (ImageView) contentView.findViewById(R.id.iv_icon);
        infoText1 = (TextView) contentView.findViewById(R.id.tv_info1);
        infoText2 = (TextView) contentView.findViewById(R.id.tv_info2);
        infoText1.setText(SkinHelper.lookupString("newble_028"));
        infoText2.setText(SkinHelper.lookupString("newble_029"));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // Only recolors the two info texts with the theme text color.
        enableBluetooth();
    }

    private void enableBluetooth() {
        if (infoText1 != null) {
            infoText1.setTextColor(ThemeColors.textColor);
        }
        if (infoText2 != null) {
            infoText2.setTextColor(ThemeColors.textColor);
        }
    }

    private void startSpeakerSearch(String ip, final String uuid) {
        // announce the new device, then poll until it shows up
        Intent intent = new Intent("LOCAL_ONLINE_NOTIFY_DEVICE");
        // The device's uuid and ip go into the broadcast extras.
        intent.putExtra("uuid", uuid);
        intent.putExtra("ip", ip);
        getActivity().sendBroadcast(intent);

        if (searchTimer != null) {
            searchTimer.cancel();
        }
        final long startTime = System.currentTimeMillis();
        searchTimer = new Timer();
        // First check at 0.5 s, then every second; lookups run at 0.5 through 39.5 s (40 tries),
        // and the 40.5 s run times out.
        searchTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 40 * 1000) {
                    onSearchTimeout();
                } else {
                    // Runs on the Timer thread and returns null until the registry knows this
                    // uuid.
                    DeviceItem deviceItem = DeviceRegistry.getInstance().findDevice(uuid);
                    if (deviceItem != null) {
                        AppLog.appLogger.info("BLE-SETUP", "BLE-setup is successful");
                        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                        // A detached fragment stops the poll without reporting anything.
                        if (activity == null) {
                            cancelSearchTimer();
                            return;
                        }
                        // The found device becomes the selected device that
                        // FragBLELink2ConnectSuccess reads.
                        activity.setSelectedDevice(deviceItem);
                        // onConnectSuccess cancels the poll, so success is reported once.
                        onConnectSuccess();
                    }
                }
            }
        }, 500, 1000);
    }

    private void cancelSearchTimer() {
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
    }

    private void onSearchTimeout() {
        AppLog.appLogger.error("BLE-SETUP", "cannot found the speaker");
        if (getActivity() != null) {
            cancelSearchTimer();
            // Code 3 shows the failure screen with the current lastError.
            messageHandler.sendEmptyMessage(3);
        }
    }

    private void onConnectSuccess() {
        AppLog.appLogger.info("BLE-SETUP", "goto the page of success ");
        cancelSearchTimer();
        // Waits 3000 ms before posting code 2, which disconnects and shows the success screen.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(2);
            }
        }, 3000);
    }

    @Override
    public void goBack() {
        // Leaving stops both timers, drops the BLE link and closes the whole add-device activity.
        super.goBack();
        checkBluetoothAvailable();
        cancelSearchTimer();
        if (bleConnector != null) {
            bleConnector.disconnect();
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}

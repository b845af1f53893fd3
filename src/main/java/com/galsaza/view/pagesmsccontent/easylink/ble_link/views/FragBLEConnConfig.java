/*
 * Runs the Wi-Fi handover to a speaker over Bluetooth while showing a waiting animation. On resume
 * it sends the phone's current SSID and stored password to the chosen device through the host
 * activity's BleManager, and starts a 60-second timeout. The first response stops that timeout,
 * broadcasts the speaker's IP and UUID, and polls DeviceRegistry every second for up to 40
 * seconds. Timer threads and the link callback report outcomes by posting codes to uiHandler,
 * which swaps in the success or failure fragment. Stopping or leaving the page cancels both timers
 * and disconnects.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.ble.service.BleManager;
import com.zentalia.ble.service.ResponseCallback;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The host must be LinkDeviceAddActivity, and setBluetoothDevice must be called before onResume;
 * with no device, nothing is sent and no timeout starts.
 */
@TargetApi(21)
public class FragBLEConnConfig extends FragBLEBase {

    private final String tag = "FragBLEConnConfig ";

    private TextView labelView;
    private ImageView loadingImage;
    private BleManager connector;
    private BluetoothDevice bluetoothDevice;
    private View rootView;

    private Timer connectTimer;
    private Timer checkTimer;
    private boolean linkStarted = false;

    //to mark the link config is done
    private boolean sendDone;
    /**
     * Guards sendDone between the error and response callbacks, so only the first response after a
     * reset starts the online check.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    /**
     * Created in onResume before startLinking, because sendConfig reads the stored Wi-Fi password
     * from it.
     */
    private PasswordStore wifiHelper2 = null;
    /**
     * True while a send is outstanding, so a second onResume does not send again; each callback
     * clears it.
     */
    private boolean sending = false;
    /**
     * Set by setErrorByCode and shown by the failure page; it stays empty until a code from 1 to 7
     * has been seen.
     */
    private String errorMessage = "";

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_ble_conn_config, null);
        initViews();
        initData();
        initListeners();
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {

        // The cast throws ClassCastException if the host is any other activity.
        connector = ((LinkDeviceAddActivity) getActivity()).getLinkManager();

        loadingImage = (ImageView) rootView.findViewById(R.id.anim_load);
        labelView = (TextView) rootView.findViewById(R.id.txt_label1);
        if (labelView != null) {
            labelView.setText(SkinHelper.lookupString("adddevice_Your_speaker_is_now_connecting_to_your_Wi_Fi_network_"));
        }
        ImageLoadConfig imageltLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsGif(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadResId(getActivity(), loadingImage, R.drawable.pure_searchingspeaker, imageltLoadConfig, null);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        setTitleShown(rootView, true);
        applyTheme(rootView);

    }

    private void startLinking() {
        if (!sending) {
            sending = true;
            sendConfig();
        }
    }

    public void initData() {

    }

    public void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        wifiHelper2 = new PasswordStore(getActivity());

        // Each resume tries to link again unless a send is still in progress.
        startLinking();
    }

    /**
     * Back does nothing while linking runs.
     */
    @Override
    public void goBack() {

    }

    /**
     * Cancels both timers and the Bluetooth scan and connection before finishing the activity, so
     * no late timer tick posts to a closed page.
     */
    @Override
    public void goNext() {
        super.goNext();
        stopLinkTimer();
        stopCheckTimer();

        if (connector != null) {
            connector.stopScan();
            connector.disconnect();
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Same cleanup as goNext, but without finishing the activity.
        stopLinkTimer();
        stopCheckTimer();
        if (connector != null) {
            connector.stopScan();
            connector.disconnect();
        }
    }

    private void sendConfig() {

        if (bluetoothDevice != null && !linkStarted) {

            WifiInfo info = WifiHelper.getConnectionInfo2();
            // The SSID is sent without quotes, while the password is looked up by the raw,
            // possibly quoted SSID.
            String ssid = WifiHelper.stripQuotes(info.getSSID());
            String psk = wifiHelper2.getPassword(info.getSSID());

            connector.connect(bluetoothDevice, ssid, psk, linkCallback);
            // Started after connect, so the 60-second window counts from the send.
            startLinkTimeout();
        }
    }

//  发送配置的回调
    private ResponseCallback linkCallback = new ResponseCallback() {

        // Clears both flags so a later response or resume can proceed, then shows the failure
        // page. For code 4, setErrorByCode has already posted message 4 before this message 3.
        @Override
        public void onError(int code, String message) {
            AppLog.AppLogger.error("BLE-SETUP", "FragBLEConnConfig connectBLEDevice:" + code + "  " + message);
//            跳转失败界面
            sending = false;
            stateLock.lock();
            sendDone = false;
            stateLock.unlock();
            setErrorByCode(code);
            uiHandler.sendEmptyMessage(3);
        }

        // Stopping the link timer here keeps its 60-second check from reporting failure while the
        // speaker is being looked for.
        @Override
        public void onResponse(String ip, String uuid) {
            AppLog.AppLogger.log("BLE-SETUP", "FragBLEConnConfig BLE Service send info successfully");
//            进行设备检测
            sending = false;
            stateLock.lock();
            if (!sendDone) {
                sendDone = true;
                stateLock.unlock();
                stopLinkTimer();
                checkDeviceOnline(ip, uuid);
            }
        }

    };

    private void checkDeviceOnline(String ip, final String uuid) {
        AppLog.AppLogger.log("BLE-SETUP", "FragBLEConnConfig check the device after BLE, MAX time is 90s");
        // Broadcasts the speaker's uuid and ip under the action LOCAL_ONLINE_NOTIFY_DEVICE before
        // polling starts.
        Intent intent = new Intent("LOCAL_ONLINE_NOTIFY_DEVICE");
        intent.putExtra("uuid", uuid);
        intent.putExtra("ip", ip);
        getActivity().sendBroadcast(intent);
//        定时检测是否已经添加wifi设备
        if (checkTimer != null) {
            checkTimer.cancel();
        }
        final long startTime = System.currentTimeMillis();
        checkTimer = new Timer();
        // The first check runs after 500 ms and then every second on the timer thread. The check
        // at about 40.5 s sees more than 40000 ms elapsed and reports failure, so roughly 40
        // lookups happen.
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 40000) {
                    onSpeakerNotFound();
                } else {
                    // Setup succeeds when the registry knows the uuid; that device becomes the
                    // activity's selection before the success message.
                    DeviceItem item = DeviceRegistry.getInstance().findDevice(uuid);
                    if (item != null) {
                        AppLog.AppLogger.log("BLE-SETUP", "FragBLEConnConfig BLE-setup is successful");
                        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(item);
                        onSetupSuccess();
                    }
                }
            }
        }, 500, 1000);
    }

    /**
     * Maps speaker error codes 1 to 7 to localized text. Other non-negative codes keep the
     * previous message, while negative codes change nothing and are not logged.
     */
    private void setErrorByCode(int code) {
        if (code >= 0) {
            switch (code) {
                case 1:
                    errorMessage = SkinHelper.lookupString("BLE_Have_not_scanned__the_specified_SSID");
                    break;
                case 2:
                    errorMessage = SkinHelper.lookupString("WIFI connection timeout");
                    break;
                case 3:
                    errorMessage = SkinHelper.lookupString("BLE_DHCP_timeout");
                    break;
                case 4:
                    errorMessage = SkinHelper.lookupString("BLE_The_password_you_entered_is_incorrect");
                    // Queued ahead of the message 3 that onError posts next, so it is handled
                    // first.
                    uiHandler.sendEmptyMessage(4);
                    break;
                case 5:
                    errorMessage = SkinHelper.lookupString("BLE_Unsupported_router_encryption_protocol");
                    break;
                case 6:
                    errorMessage = SkinHelper.lookupString("BLE_Parameter_error");
                    break;
                case 7:
                    errorMessage = SkinHelper.lookupString("BLE_Other_errors");
                    break;
                default:
                    break;
            }
            AppLog.AppLogger.error("BLE-SETUP", "FragBLEConnConfig the errorCode:" + code + ", errorMessage: " + errorMessage);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Disconnects and shows the failure page with a fixed resource message instead of
                // errorMessage.
                case -2: {
                    connector.disconnect();
                    FragBLEConnFailed failedFrag = new FragBLEConnFailed();
                    failedFrag.setErrorMessage(getActivity().getString(R.string.ble_link_error_07));
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(failedFrag, true);
                }
                break;
                case -1:
                    connector.disconnect();
                    break;
                case 2: {  //配置成功、跳转成功页面
                    // Messages can arrive after the fragment is detached, so the swap happens only
                    // while it is still added.
                    if (getActivity() != null && isAdded()) {
                        connector.disconnect();
                        FragBLEConnSuccess fragSucc = new FragBLEConnSuccess();
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragSucc, false);
                    }
                }
                break;
                case 3: { //配置失败，跳转失败页面
                    if (getActivity() != null && isAdded()) {
                        connector.disconnect();
                        FragBLEConnFailed failedFrag = new FragBLEConnFailed();
                        failedFrag.setErrorMessage(FragBLEConnConfig.this.errorMessage);
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(failedFrag, false);
                    }
                }
                break;
                // Falls through to default, which does nothing more.
                case 4: {
                    if (getActivity() != null) {
                        FragmentNavigator.showPage(getActivity());
                    }

                }
                default:
                    break;
            }
        }
    };

    /**
     * Checks every 2 s starting at once and fails only after more than 60000 ms, so the failure
     * lands between 60 and 62 s after the send.
     */
    private void startLinkTimeout() {

        if (connectTimer != null) {
            connectTimer.cancel();
        }

        final long startTime = System.currentTimeMillis();

        connectTimer = new Timer();
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (System.currentTimeMillis() - startTime > 60 * 1000) {
                    AppLog.AppLogger.error("BLE-SETUP", "FragBLEConnConfig link speaker timeout!");
                    connector.disconnect();
                    // Cancels itself so the failure is posted only once.
                    connectTimer.cancel();
                    uiHandler.sendEmptyMessage(3);
                }
            }

        }, 0, 2000);
    }

    /**
     * Set to null after cancelling, so later stop calls do nothing and the next start makes a new
     * timer.
     */
    private void stopLinkTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }

    }

    private void stopCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }

    }

    /**
     * Does nothing once the fragment has no activity. Otherwise polling stops and the failure page
     * shows errorMessage, which is empty unless an earlier error code set it.
     */
    private void onSpeakerNotFound() {
        AppLog.AppLogger.error("BLE-SETUP", "FragBLEConnConfig FragBLEConnConfig---cannot found the speaker");
        if (getActivity() != null) {
            stopCheckTimer();
            uiHandler.sendEmptyMessage(3);
        }
    }

    private void onSetupSuccess() {
        AppLog.AppLogger.log("BLE-SETUP", "FragBLEConnConfig goto the page of success ");
        // Polling stops before message 2 is posted, so no later tick posts success a second time.
        stopCheckTimer();

        uiHandler.sendEmptyMessage(2);

    }
}

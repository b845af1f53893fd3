/*
 * Runs the Wi-Fi password step of device setup: it shows the phone's current network, sends the
 * typed password to nearby devices through the shared EasyLinkConfig sender, and moves the host
 * activity to a success, status or retry step. startConnect saves the password for the network and
 * starts ssdpStartTask on a background thread, which begins an EasyLink UPnP search, starts a
 * one-second timeout timer and hands the password to the sender. A found device reaches update
 * through the EasyLinkNotifier observable; update handles only the first DEVICE_ON_LINE notice,
 * stops the search and either opens the status page or polls DeviceRegistry until the device
 * appears with the reported IP. initViews must run before startConnect, because startConnect uses
 * the password field, button and animation it sets up. The static smartLink, the deviceOnline
 * flag, the cancelled flag and the timers are shared between the main thread, the timer threads
 * and the notifier callback.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravevan.library.smartlinkver2.AlibabaDeviceListener;
import com.bravevan.library.smartlinkver2.EasyLinkConfig;
import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.OnDeviceFoundListener;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.easylink.EasylinkStopProxy;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.storage.PasswordStore;
import com.galsaza.utils.DisplayUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.EasyLinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;

import config.AppConfig;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.EasyLinkNotifier;
import org.teleal.cling.model.message.header.EasyLinkHeader;

/**
 * Password-entry step of device setup: sends the Wi-Fi password through the static EasyLinkConfig,
 * watches for a DEVICE_ON_LINE event from the EasyLinkNotifier observable, then waits for the device
 * to show up in DeviceRegistry before moving to success or retry.
 */
public class FragEasyLinkConfig extends FragEasyLinkBackBase implements Observer {
    /**
     * Kept across onCreateView calls so the layout is inflated only once, while initViews and
     * bindListeners still run again on every call.
     */
    private View rootView = null;
    private ImageView wifiIcon = null;
    private ImageView statusImage;
    private TextView wifiNameText = null;
    private TextView warningText = null;
    private TextView connectButton = null;
    private EditText passwordEdit = null;
    private ToggleButton passwordToggle = null;
    private AnimationDrawable statusAnimation = null;
    private float pendingProgress = 0f;
    private final float timeoutSeconds = 60f;
    /**
     * Set by onPause and cleared by startConnect; while it is true, each tick of the search timer
     * calls stopSearch.
     */
    private boolean stopRequested = false;
    /**
     * Raw value from WifiInfo.getSSID, quotes included where present; PasswordStore is keyed by
     * this raw value, and only the displayed name has its quotes stripped.
     */
    private String ssid = null;
    private PasswordStore passwordStore = null;
    /**
     * Set by goBack and cleared by initViews; while it is true, waitForDeviceOnline, postRetryStep
     * and onDeviceConnected do nothing, so an abandoned attempt cannot move the activity to
     * another step.
     */
    private boolean cancelled = false;
    private TextView wpsButton;
    private TextView retryHint;
    /**
     * Bound to the Looper of the thread that constructs the fragment; timer threads and the
     * notifier callback post their UI work through it.
     */
    Handler uiHandler = new Handler();
    private boolean connected = true;
    private Timer uiTimer;
    /**
     * Polls DeviceRegistry after a device has reported its IP; created by waitForDeviceOnline and
     * cancelled on success, on its 40-second limit, or in onDestroy.
     */
    private Timer checkTimer = null;
    private IntentFilter wifiIntentFilter;
    /**
     * Static so a later instance can release a sender left by an earlier one; initViews, goBack,
     * onDestroy and stopSearch release it and set it to null, and startConnect makes a new one
     * when none is held.
     */
    public static EasyLinkConfig smartLink = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        passwordStore = new PasswordStore(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume and undone on pause: the receiver is unregistered in onPause,
        // and the observer is removed there by stopSearch.
        getActivity().registerReceiver(wifiStateReceiver, wifiIntentFilter);
        EasyLinkNotifier.getInstance().addObserver(this);
        // With password entry turned off there is no field for the user to fill, so sending starts
        // as soon as the page resumes, using whatever text initViews put in the field.
        if (!AppConfig.passwordInputEnabled) {
            startConnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);
        // The flag is set before stopSearch because ssdpStartTask may still be running on its own
        // thread and may create a new timer after stopSearch returns; that timer's first tick sees
        // the flag and stops the search.
        stopRequested = true;
        stopSearch();
        hideKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters come from the layout file,
        // not from the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_config, null);
        }
        initViews();
        bindListeners();
        applyTheme();
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        // Cleared here so the device polling and step changes work again after an earlier goBack
        // on the same instance.
        cancelled = false;
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        wifiIcon = (ImageView) rootView.findViewById(R.id.vimg_wifi_icon);
        wifiNameText = (TextView) rootView.findViewById(R.id.vtxt_wifi_name);
        warningText = (TextView) rootView.findViewById(R.id.vwarningHint);
        warningText.setText(SkinHelper.lookupString("adddevice_Please_connect_your_cellphone_with_2_4GHz_Wi_Fi_network__if_a_dual_mode_router_used_please_connect_c"));

        final String[] frames = {"deviceaddflow_passwordinput_001", "deviceaddflow_passwordinput_004", "deviceaddflow_passwordinput_003", "deviceaddflow_passwordinput_old_002"};
        if (frames == null || frames.length == 0) {
            return;
        }
        // Frames whose drawables the skin cannot find are dropped, so the animation can have fewer
        // than four frames; each frame shows for 600 ms.
        connectAnimation = buildFrameAnimation(frames, 600);
        wifiIcon.setImageDrawable(connectAnimation);
        connectButton = (TextView) rootView.findViewById(R.id.vtxt_connect);
        connectButton.setVisibility(View.VISIBLE);
        connectButton.setText(SkinHelper.lookupString("adddevice_Connect"));
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        SpannableString ss = new SpannableString(SkinHelper.lookupString("adddevice_Please_enter_Wi_Fi_password")); // 定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true); // 设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordEdit.setHint(new SpannedString(ss));

        // Hides the password row when entry is turned off; the title then stays "Please wait",
        // because the override at the next check needs password entry to be on.
        if (!AppConfig.passwordInputEnabled) {
            rootView.findViewById(R.id.vpwd_layout).setVisibility(View.GONE);

        }
        setPrevText(rootView, SkinHelper.lookupString("adddevice_Cancel"));
        setNextText(rootView, SkinHelper.lookupString("adddevice_Next"));
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Please_wait"));
        if (AppConfig.passwordInputEnabled) {
            setTitleText(rootView, SkinHelper.lookupString("adddevice_Enter_Password").toUpperCase());
        }

        setNextVisible(rootView, false);
        setTitleShown(rootView, true);


        // Releases a sender left by an earlier page or attempt before a new one is created, so
        // only one EasyLinkConfig is held at a time.
        if (null != smartLink) {
            smartLink.release();
            smartLink = null;
        }
        if (AppConfig.passwordInputEnabled) {
            rootView.findViewById(R.id.rl_hint).setVisibility(View.VISIBLE);


        }
        smartLink = new EasyLinkConfig(getActivity());
        // The network name and the saved password are filled in only when connection info and an
        // SSID are available; otherwise both fields keep their old contents.
        WifiInfo wifiIfo = WifiHelper.getConnectionInfo2();
        if (wifiIfo != null) {
            ssid = wifiIfo.getSSID();

        }
        if (ssid != null) {
            // Prefills the password last saved for this network by startConnect, so a retry does
            // not need the password typed again.
            String pwd = passwordStore.getPassword(ssid);
            passwordEdit.setText(pwd);

            String wifiName = WAApplication.trimQuotes(ssid);
            wifiNameText.setText(wifiName);
        }
        // Scrolls the layout so the connect button stays in view, for example when the soft
        // keyboard opens.
        DisplayUtils.scrollToKeepVisible(rootView, (View) connectButton);
    }

    @Override
    public void onDestroy() {
        // Tears down in the reverse order of setup: stop notifications, cancel the timers, release
        // the static sender, then put the SSDP searcher back on its default search so later pages
        // do not keep the EasyLink search.
        EasyLinkNotifier.getInstance().deleteObserver(this);
        if (null != uiTimer) {
            uiTimer.cancel();
            uiTimer = null;
        }

        if (null != smartLink) {
            smartLink.release();
            smartLink = null;
        }

        if (checkTimer != null) {
            checkTimer.cancel();
        }
        // Undoes the search mode set by startUpnpSearch; the same call is made on timeout and once
        // a device has reported its IP.
        WAApplication.instance.mainService.getSsdpSearcher().restoreDefaultSearch();
        super.onDestroy();
    }

    public void bindListeners() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConnect();
            }
        });

        // Changing the input type switches the field between masked and visible text; focus is
        // requested again and the cursor is put back at the end of the text.
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean show) {
                hideKeyboard();
                if (show) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        if (null != wpsButton) {
            wpsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_STEP_WPS);
                }
            });
        }
    }

    /**
     * Runs on the main thread, either from the connect button or from onResume when password entry
     * is turned off.
     */
    private void startConnect() {
        stopRequested = false;
        // stopSearch and goBack clear the static sender, so a retry on the same page builds a new
        // one here.
        if (null == smartLink) {
            smartLink = new EasyLinkConfig(getActivity());
        }
        // The password is saved for the current network before sending, even when it is empty, and
        // becomes the prefill the next time this network is shown.
        String pwdStr = passwordEdit.getText().toString();
        if (ssid != null) {
            passwordStore.savePassword(ssid, pwdStr);
        }

        hideKeyboard();
        // The network work runs on a separate thread; the lines below only update the UI to show
        // that a connection is in progress.
        startSsdpTask();
        connectAnimation.setOneShot(false);
        connectAnimation.start();
        connectButton.setText(SkinHelper.lookupString("adddevice_Connecting___"));
        connectButton.setEnabled(false);
        connectButton.setClickable(false);
        // Locking the field stops the password from being edited after it was saved, because
        // ssdpStartTask reads the field again on its own thread.
        if (passwordEdit.isFocusable())
            passwordEdit.setFocusable(false);
    }

    public void applyTheme() {
        applyTextColors();
        applyBackground();
    }

    /**
     * Uses the skin's background drawable when there is one and falls back to plain white.
     */
    public void applyBackground() {
        if (rootView != null) {
            Drawable background = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_inputpwd_bg");
            if (background == null) {
                rootView.setBackgroundColor(Color.WHITE);
            } else {
                rootView.setBackgroundDrawable(background);
            }
        }
    }

    /**
     * Builds a looping frame animation from skin drawable names, giving every frame that is found
     * the same duration in milliseconds.
     */
    private AnimationDrawable buildFrameAnimation(String[] imageNames, int duration) {
        AnimationDrawable ad = new AnimationDrawable();

        for (int i = 0; i < imageNames.length; i++) {
            Drawable d = SkinHelper.getDrawableByName(WAApplication.instance, 0, imageNames[i]);
            if (d == null)
                continue;
            ad.addFrame(d, duration);
        }

        return ad;
    }

    @Override
    public void goBack() {
        super.goBack();
        EasyLinkNotifier.getInstance().deleteObserver(this);
        cancelled = true;
        stopSearch();
        hideKeyboard();
        if (null != smartLink) {
            smartLink.release();
            smartLink = null;
        }
        ((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_STEP_WPS);
    }


    @Override
    public void goNext() {
        super.goNext();
    }

    /**
     * The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard that the user opened
     * explicitly stays open.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 2);
        }
    }

    Timer ssdpTimer = null;
    /**
     * Lets update accept only the first DEVICE_ON_LINE notice of an attempt; ssdpStartTask sets it
     * back to false each time it runs.
     */
    private AtomicBoolean deviceOnline = new AtomicBoolean(false);

    /**
     * Follows Wi-Fi being switched on and off while the page is resumed, enabling the connect
     * button only while Wi-Fi is on.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null)
                return;
            // A missing extra yields 0, which is WifiManager.WIFI_STATE_DISABLING, so it falls to
            // the default branch and nothing changes.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (state) {
                case WifiManager.WIFI_STATE_DISABLED:
                    if (connectButton.isEnabled()) {
                        connectButton.setEnabled(false);
                    }
                    break;
                // When Wi-Fi comes back on, the network may be a different one, so the SSID, saved
                // password and displayed name are read again.
                case WifiManager.WIFI_STATE_ENABLED:
                    if (!connectButton.isEnabled()) {
                        connectButton.setEnabled(true);
                    }
                    WifiInfo wifiIfo = WifiHelper.getConnectionInfo2();
                    if (wifiIfo != null) {
                        ssid = wifiIfo.getSSID();
                        if (ssid != null) {
                            String pwd = passwordStore.getPassword(ssid);
                            passwordEdit.setText(pwd);

                            // Here the name is shown with quotes stripped, unlike initViews which
                            // uses WAApplication.trimQuotes.
                            String wifiName = WifiHelper.stripQuotes(ssid);
                            wifiNameText.setText(wifiName);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private void startSsdpTask() {

        new Thread(ssdpStartTask).start();
    }

    long startTime = 0;
    /**
     * Runs on the thread started by startSsdpTask, so the UPnP search, the timer set-up and the
     * sender calls all stay off the main thread.
     */
    final Runnable ssdpStartTask = new Runnable() {
        public void run() {
            // Stops the timer from an earlier attempt so that only one tick loop checks the
            // timeout.
            if (null != ssdpTimer) {
                ssdpTimer.cancel();
            }
            com.galsaza.action.log.AppLog.appLogger.info("EZLINK", "开始发 ssdp:easylink");
            startUpnpSearch();
            // startTime is set before the timer is scheduled, so the first tick measures from
            // this attempt.
            startTime = System.currentTimeMillis();
            ssdpTimer = new Timer();
            // The first tick runs at once and then one runs every 1000 ms; each tick checks the
            // stop flag and the timeout measured from startTime.
            ssdpTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    if (stopRequested)
                        stopSearch();
                    checkMaxDuration();
                }
            }, 0, 1000);
            // Cleared before the new password goes out so that this attempt can accept a
            // DEVICE_ON_LINE notice even if an earlier attempt already took one.
            deviceOnline.set(false);
            String pwdStr = passwordEdit.getText().toString();
            if (null != smartLink) {
                // Both product types route found devices to the same EasyLinkNotifier observable, which
                // calls update on this fragment.
                if (AppConfig.alibabaEnabled) {
                    smartLink.setProductType(ProductType.ALIBABA);
                    smartLink.setAlibabaDeviceListener(new AlibabaDeviceListener() {

                        @Override
                        public void onDeviceFound(Map deviceInfo) {
                            EasyLinkNotifier.getInstance().notifyDeviceOnline(deviceInfo);
                        }

                        @Override
                        public void onMessage(String msg) {
                        }
                    });
                } else {
                    smartLink.setProductType(ProductType.MAINMUZO);
                    smartLink.setOnDeviceFoundListener(new OnDeviceFoundListener() {

                        @Override
                        public void onDeviceFound(Map deviceInfo) {
                            EasyLinkNotifier.getInstance().notifyDeviceOnline(deviceInfo);
                        }

                    });
                }
                com.galsaza.action.log.AppLog.appLogger.info("EZLINK", "开始发密码");

                // Sending is skipped when stopSearch has already cleared the sender, for example
                // when onPause ran while this task was starting.
                smartLink.sendPassword(pwdStr);
            }

        }
    };


    /**
     * 每次在扫描的时候判断时间是否超过MAX_DURATION，
     * 如果超过，则停止发送并进入重试步骤
     */
    private void checkMaxDuration() {
        // Example: if MAX_DURATION is 60000, the tick 61 s after startTime sees more than 60000 ms
        // elapsed and takes this branch; stopSearch cancels the search timer from inside its own
        // task, so later ticks do not run and the timeout is handled once.
        if (System.currentTimeMillis() - startTime
                > EasyLinkConstants.MAX_DURATION) {
            com.galsaza.action.log.AppLog.appLogger.info("EZLINK", "MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            WAApplication.instance.mainService.getSsdpSearcher().restoreDefaultSearch();
            stopSearch();
            // The toast needs an attached activity; goRetryStep checks for the activity again
            // before it moves to the retry step.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        String tip = SkinHelper.lookupString("adddevice_Wi_Fi_Setup_Timeout");
                        WAApplication.instance.showToast(getActivity(), true, tip);
                    }

                    goRetryStep();
                }
            });
        }
    }

    /**
     * Moves to the retry step only when the fragment is still attached to a LinkDeviceAddActivity,
     * and does nothing otherwise.
     */
    private void goRetryStep() {
        if (getActivity() != null) {
            hideKeyboard();
            if (getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_RETRY);
            }
        }

    }

    /**
     * Posts to the main thread: shows the status page for the reported device, then starts polling
     * for it; any exception leaves setup and returns the activity to the music content.
     */
    private void showDeviceStatus(final String ip, final String uuid, final String securityMode) {

        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    FragEasyLinkStatusOrSuccess fragment = new FragEasyLinkStatusOrSuccess();
                    fragment.setDeviceIp(ip);
                    fragment.setDeviceUuid(uuid);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                    waitForDeviceOnline(uuid, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ((LinkDeviceAddActivity) getActivity()).returnToMusicContent();
                    }
                }
            }
        };

        uiHandler.post(r);
    }

    String targetUuid = "";

    /**
     * Example: uuid "abc" becomes "uuid:abc", while "uuid:abc" is kept as it is; the registry is
     * then polled at once and every 2 s, and the first poll more than 40000 ms after the start, at
     * about 42 s, ends in the retry step.
     */
    private void waitForDeviceOnline(String uuid, final String targetIp) {

        if (cancelled) {
            return;
        }
        com.galsaza.action.log.AppLog.appLogger.info("EZLINK", "收到设备的IP后，切换为 ssdp:wiimudevice   " + uuid);
        WAApplication.instance.mainService.getSsdpSearcher().restoreDefaultSearch();
        if (!uuid.contains("uuid:")) {
            targetUuid = "uuid:" + uuid;
        } else {
            targetUuid = uuid;
        }
        final long startedAt = System.currentTimeMillis();
        checkTimer = new Timer();
        checkTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Once the limit has passed, the timer cancels itself and asks the main thread for
                // the retry step; postRetryStep does nothing if the page was cancelled.
                if (System.currentTimeMillis() - startedAt > 40000L) {
                    com.galsaza.action.log.AppLog.appLogger.info("EZLINK", "MAX_CHECKING_DURATION  超时");
                    if (checkTimer != null) {
                        checkTimer.cancel();
                    }
                    postRetryStep();
                } else {
                    DeviceItem dev = DeviceRegistry.getInstance().findDevice(targetUuid);
                    // A match needs both the UUID and the IP reported by the device; an entry with
                    // the same UUID but another IP keeps the polling going.
                    if (dev != null && dev.IP.equals(targetIp)) {
                        com.galsaza.action.log.AppLog.appLogger.info("EZLINK", "设备上线了 connected  " + dev.ssidName);
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        onDeviceConnected(dev);
                    }
                    // Called on every poll, including the successful one, so the searcher stays on
                    // its default search while the registry is being checked.
                    WAApplication.instance.mainService.getSsdpSearcher().restoreDefaultSearch();
                }
            }
        }, 0, 2000L);
    }

    /**
     * 告诉主线程通知上层，等待设备上线超时
     */
    private void postRetryStep() {
        // Does nothing after goBack, so leaving the page while polling does not also open the
        // retry step.
        if (!cancelled && uiHandler != null) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    ((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_RETRY);
                }
            });
        }
    }

    /**
     * 告诉主线程通知上层，设备已经上线
     */
    private void onDeviceConnected(final DeviceItem device) {
        // The found device is passed to the activity before the success step is posted, so that
        // step can read it as the selected device.
        if (cancelled) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_SUCCESS);
                }
            });
        }
    }


    @Override
    public synchronized void update(Observable observable, Object data) {
        if (data instanceof EasyLinkNotifier.Notice) {
            EasyLinkNotifier.Notice event = ((EasyLinkNotifier.Notice) data);
            NotifyType notifyType = event.getType();

            boolean alreadyProcess = deviceOnline.get();
            if (notifyType == NotifyType.DEVICE_ON_LINE && !alreadyProcess) {
                Map devItem = event.getValues();
                // The notice values are read from the keys UUID, IP and SECURITY_MODE; the IP and
                // security mode are also passed to EasylinkStopProxy.
                String uuid = (String) devItem.get("UUID");
                final String ip = (String) devItem.get("IP");
                final String securityMode = devItem.get("SECURITY_MODE").toString();
                deviceOnline.set(true);
                // stopSearch also removes this observer, so no further notices reach this page
                // after the first device is handled.
                stopSearch();
                /** 收到最新的设备 ip 后，关闭 uitimer **/
                com.galsaza.action.log.AppLog.appLogger.info("EZLINK", "收到设备IP，关闭  uitimer");

                if (null != ssdpTimer) {
                    ssdpTimer.cancel();
                    ssdpTimer = null;
                }
                // Sends the stop request for the device at the reported IP, with its reported
                // security mode, now that the device is online.
                EasylinkStopProxy.stopEasylink(ip, securityMode);

                final String tUUid=uuid;
                // With the status-or-success page turned on, control passes to that page alone;
                // otherwise showDeviceStatus opens it and this page also polls DeviceRegistry to
                // choose between success and retry.
                if (AppConfig.useStatusOrSuccessPage) {


                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            FragEasyLinkStatusOrSuccess f2 = new FragEasyLinkStatusOrSuccess();
                            f2.setDeviceIp(ip);
                            f2.setDeviceUuid(tUUid);
                            ((LinkDeviceAddActivity) getActivity()).replaceFragment(f2, true);
                        }
                    });
                } else {
                    showDeviceStatus(ip, tUUid, securityMode);
                }
            }
        }
    }

    /**
     * Starts a UPnP search with the EasyLink header; with no UPnP service available it returns
     * without searching, and the password is still sent.
     */
    private void startUpnpSearch() {

        AndroidUpnpService service = WAApplication.instance.upnpService;
        if (service == null) {
            return;
        }
        service.getControlPoint().search(new EasyLinkHeader());
    }

    /**
     * Stops notices, the search timer and the sender; the sender is stopped, reset and released
     * before the static reference is cleared, so startConnect must build a new one for the next
     * attempt.
     */
    private void stopSearch() {

        EasyLinkNotifier.getInstance().deleteObserver(this);
        if (ssdpTimer != null)
            ssdpTimer.cancel();

        // Sending and receiving stop before release, and the reference is cleared afterwards.
        if (null != smartLink) {
            smartLink.stopSending();
            smartLink.stopReceiving();
            smartLink.reset();
            smartLink.release();
            smartLink = null;
        }
    }

    AnimationDrawable connectAnimation = null;
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (statusAnimation != null)
                        statusAnimation.stop();
                    connected = false;
                    statusImage.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
                    connectButton.setText(SkinHelper.lookupString("adddevice_Connect"));
                    connectButton.setEnabled(true);
                    connectButton.setFocusable(true);
                    passwordEdit.setFocusable(true);
                    wpsButton.setVisibility(View.VISIBLE);
                    retryHint.setVisibility(View.VISIBLE);
                    warningText.setText(SkinHelper.lookupString("There seems to be a problem configuring your speaker to the Wi-Fi network.") + "\n" + SkinHelper.lookupString("If you have given a wrong password, you can TRY AGAIN, otherwise presee NEXT to try a different approach."));
                    break;
                case 1:
                    if (statusAnimation != null)
                        statusAnimation.stop();
                    connected = true;
                    statusImage.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
                    connectButton.setText(SkinHelper.lookupString("adddevice_Connect"));
                    DeviceItem selectedDev = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
                    String devName = "";
                    if (selectedDev != null) {
                        devName = selectedDev.Name;
                        if (selectedDev.Name.trim().length() == 0 || selectedDev.Name.equals(selectedDev.ssidName))
                            devName = selectedDev.ssidName;
                    }
                    String cnt = SkinHelper.lookupString("SUCCESS\n\nYou've connected to speaker:\n");
                    warningText.setText(cnt + devName);
                    if (devName.length() > 0) {
                        try {
                            SpannableStringBuilder style = new SpannableStringBuilder(warningText.getText().toString());
                            ForegroundColorSpan span = new ForegroundColorSpan(WAApplication.instance.getResources().getColor(R.color.song_title_fg));
                            style.setSpan(span, cnt.length(), cnt.length() + devName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            warningText.setText(style);
                        } catch (Exception e) {
                        }
                    }
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setNextVisible(rootView, true);
                        }
                    }, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets fixed black text colors for the network name and the warning text.
     */
    private void applyTextColors() {
        wifiNameText.setTextColor(Color.BLACK);
        warningText.setTextColor(Color.BLACK);
    }
}

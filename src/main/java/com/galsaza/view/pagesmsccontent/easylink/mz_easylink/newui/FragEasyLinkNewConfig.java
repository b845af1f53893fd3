/*
 * Runs one Wi-Fi setup attempt for a speaker. It shows the current SSID with its saved password.
 * On start it saves the password, issues an easylink SSDP search and passes the password to a
 * shared static EasyLinkConfig client on a background thread. A one-second Timer checks the
 * attempt against EasyLinkConstants.MAX_DURATION, while the library callbacks push device maps
 * into EasyLinkNotifier, which calls update() on this observer. The first DEVICE_ON_LINE notice
 * stops linking and then either opens FragEasyLinkStatusOrSuccess or polls DeviceRegistry every
 * two seconds until the device shows up with the reported IP.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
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
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravevan.library.smartlinkver2.AlibabaLinkCallback;
import com.bravevan.library.smartlinkver2.EasyLinkConfig;
import com.bravevan.library.smartlinkver2.LinkCallback;
import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.easylink.EasylinkStopProxy;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.DisplayUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.custom_view.RaceLamp;
import com.galsaza.view.pagesmsccontent.easylink.EasyLinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkStatusOrSuccess;

import config.AppConfig;
import config.ThemeColors;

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
 * Wi-Fi setup screen: sends the router password to the device over the easylink broadcast, then
 * waits for the device to come online on the LAN. It observes EasyLinkNotifier.getInstance() for
 * device notifications while a link attempt is running.
 */
public class FragEasyLinkNewConfig extends FragEasyLinkBackBase implements Observer {

    /**
     * Inflated only when still null, so a second onCreateView returns the same layout; initViews
     * and the listeners are still applied to it again on every call.
     */
    private View rootView = null;
    private ImageView wifiIconView = null;
    private TextView wifiNameView = null;
    private TextView warningView = null;
    private TextView connectTextView = null;
    private EditText passwordEdit = null;
    private ToggleButton pwdShowerToggle = null;
    private AnimationDrawable loadingAnimation = null;
    private float initialFloat = 0;
    private final float timeoutSeconds = 60;
    /**
     * Set true in onPause and cleared in startConnect; each ssdpTimer tick reads it and calls
     * stopLinking while it is true, so an attempt does not keep running behind a paused screen.
     */
    private boolean isPaused = false; // 判断 Fragment 是否处于后台
    private String ssid = null;
    /**
     * Keyed by the raw SSID from WifiInfo, quotes included, so the same string must be used for
     * saving in startConnect and for loading in initViews and the receiver.
     */
    private PasswordStore passwordStore = null;
    /**
     * Cleared in initViews and set only by cancelLink; the speaker-polling path checks it before
     * switching steps, so a user cancel wins over a late result.
     */
    private boolean isCancelled = false;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the fragment; the Timer threads and update() post every step change through it.
     */
    Handler mainHandler = new Handler();

    /**
     * Static, so it outlives this instance: initViews stops and replaces any earlier client,
     * cancelLink and onDestroy stop it and set it to null, and stopLinking stops it but keeps the
     * reference.
     */
    public static EasyLinkConfig smartLinkClient = null;

    private boolean isLinkOk = true;

    /**
     * Created only after a device notice, in startSpeakerStatusPolling; each link attempt that
     * reaches that point replaces it.
     */
    private Timer speakerStatusTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        passwordStore = new PasswordStore(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
        EasyLinkNotifier.getInstance().addObserver(this);
        if (!AppConfig.showPasswordInput) {
            startConnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);
        isPaused = true;
        stopLinking();
        hideKeyboard();
    }

    TextView tip3GgmmView;
    TextView tip2View;
    TextView tip3View;
    TextView tip5View;
    Button cancelButton;
    private TextView failTipView;
    private TextView wpsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_config_new, null);
        }
        initViews();
        setClickListeners();
        initTheme();
        setupNavButtons(rootView);
        return rootView;
    }

    /**
     * Tip views and the cancel button are null-checked because the layout may not contain them.
     * passwordEdit, wifiNameView and wifiIconView are used without checks, so the layout must
     * provide them.
     */
    public void initViews() {
        isCancelled = false;

        tip2View = (TextView) rootView.findViewById(R.id.tip2);
        tip3View = (TextView) rootView.findViewById(R.id.tip3);
        tip5View = (TextView) rootView.findViewById(R.id.tip5);
        pwdShowerToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        wifiIconView = (ImageView) rootView.findViewById(R.id.vimg_wifi_icon);
        wifiNameView = (TextView) rootView.findViewById(R.id.vtxt_wifi_name);
        warningView = (TextView) rootView.findViewById(R.id.vwarningHint);

        cancelButton = (Button) rootView.findViewById(R.id.cancel);
        if (cancelButton != null) {
            cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel"));
        }

        tip3GgmmView = (TextView) rootView.findViewById(R.id.tip3_ggmm);
        if (tip3GgmmView != null) {
            tip3GgmmView.setText(SkinHelper.lookupString("adddevice_Don_t_operate_the_device_during_the_Wi_Fi_setup__Please_wait_for_the_completion_of_the_set"));
        }
        if (tip2View != null) {
            tip2View.setText(SkinHelper.lookupString("adddevice_Wait_for_device_to_be_connected_to_Wi_Fi____"));
        }
        if (tip3View != null) {
            tip3View.setText(SkinHelper.lookupString("adddevice_Don_t_operate_the_device_during_the_Wi_Fi_setup__Please_wait_for_the_completion_of_the_set"));
        }
        if (tip5View != null) {
            tip5View.setText(SkinHelper.lookupString("adddevice_If_you_hear_the_voice_prompt_you_for_an_error__please_go_back_and_retry_"));
        }

        connectTextView = (TextView) rootView.findViewById(R.id.vtxt_connect);
        if (connectTextView != null) {
            connectTextView.setVisibility(View.GONE);
        }
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        // The hint is given a 13dip size span over its whole length; wrapping it in SpannedString
        // keeps that size when the field shows the hint.
        SpannableString spanTitle = new SpannableString(SkinHelper.lookupString("adddevice_Please_enter_Wi_Fi_password"));
        AbsoluteSizeSpan titleSpan = new AbsoluteSizeSpan(13, true);
        spanTitle.setSpan(titleSpan, 0, spanTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordEdit.setHint(new SpannedString(spanTitle));

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With cancelGoesToUserCancel the attempt is torn down and the user-cancel
                    // step is shown; otherwise goBack runs, which also cancels the attempt and
                    // then shows the WPS step.
                    if (AppConfig.cancelGoesToUserCancel) {
                        cancelLink();
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_USER_CANCEL);
                    } else {
                        goBack();
                    }
                }
            });
        }

        if (!AppConfig.showPasswordInput) {
            View pwdView = rootView.findViewById(R.id.vpwd_layout);
            pwdView.setVisibility(View.GONE);
        }

        // The upper-cased "please wait" title is the default; when the password input is shown,
        // the second call replaces it with the Wi-Fi info title.
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Please_wait").toUpperCase());
        if (AppConfig.showPasswordInput) {
            setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_Info"));
        }

        setNextVisible(rootView, false);
        setTitleShown(rootView, true);

        // Because the client is static, an earlier instance may still be sending; it is stopped
        // before a new one is created for this activity.
        if (smartLinkClient != null) {
            smartLinkClient.stop();
            smartLinkClient = null;
        }
        if (AppConfig.showPasswordInput) {
            rootView.findViewById(R.id.rl_hint).setVisibility(View.VISIBLE);
        }

        smartLinkClient = new EasyLinkConfig(getActivity());

        // 获取当前连接的网络信息
        WifiInfo wifiInfo = WifiHelper.getConnectionInfo2();
        if (wifiInfo != null) {
            // getSSID can return the name wrapped in double quotes. The raw value is kept in ssid
            // for the password store, and trimQuotes is applied only to the text shown.
            ssid = wifiInfo.getSSID();
        }
        if (ssid != null) {
            String password = passwordStore.getPassword(ssid);
            passwordEdit.setText(password);
            String wifi = WAApplication.trimQuotes(ssid);
            wifiNameView.setText(wifi);
        }

        // Keeps connectTextView in view inside the scrolling layout.
        DisplayUtils.scrollToKeepVisible(rootView, connectTextView);
    }

    private void cancelUiTimer() {
        if (uiTimer != null) {
            uiTimer.cancel();
        }
    }

    private Timer uiTimer;

    @Override
    public void onDestroy() {
        EasyLinkNotifier.getInstance().deleteObserver(this);
        if (uiTimer != null) {
            uiTimer.cancel();
            uiTimer = null;
        }
        if (speakerStatusTimer != null) {
            speakerStatusTimer.cancel();
        }
        if (smartLinkClient != null) {
            smartLinkClient.stop();
            smartLinkClient = null;
        }
        super.onDestroy();

        WAApplication.instance.mainService.getSsdpSearcher().searchWiimuDevice();
    }

    public void setClickListeners() {
        // Starts a new attempt by hand. startConnect disables this view, so it cannot fire twice
        // while an attempt is running.
        connectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConnect();
            }
        });
        pwdShowerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching between visible and hidden password input types; the focus and
                // selection calls that follow put the cursor back at the end of the text after the
                // type change.
                hideKeyboard();
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });

        if (wpsView != null) {
            wpsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                }
            });
        }
    }

    /**
     * 开始到路由器
     */
    private void startConnect() {
        // isPaused is cleared before the link thread starts, so the new timer's first tick does
        // not stop the attempt at once.
        isPaused = false;
        String router_pwd = passwordEdit.getText().toString();
        if (ssid != null) {
            // The password is stored under the current SSID before sending, so the next visit to
            // this screen on the same network fills it in.
            passwordStore.savePassword(ssid, router_pwd);
        }

        hideKeyboard();
        startLinkThread();

        // The Wi-Fi icon animates only when its background is an AnimationDrawable;
        // setOneShot(false) makes it loop until it is stopped.
        Drawable backGound = wifiIconView.getBackground();
        if (backGound instanceof AnimationDrawable) {
            AnimationDrawable wifiAnim = (AnimationDrawable) backGound;
            wifiAnim.setOneShot(false);
            wifiAnim.start();
        }

        connectTextView.setText(SkinHelper.lookupString("Connecting"));
        connectTextView.setEnabled(false);
        connectTextView.setClickable(false);
        // The field is locked during the attempt, so the password that was saved is the one being
        // sent.
        if (passwordEdit.isFocusable()) {
            passwordEdit.setFocusable(false);
        }
    }

    /**
     * Black defaults are set first, then applyThemeColors overrides the colors the theme defines.
     */
    public void initTheme() {
        setDefaultTextColors();
        applyThemeColors();
    }

    public void applyThemeColors() {
        if (rootView != null) {
            applyTheme(rootView);

            Drawable btnBg = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
            Drawable mutateBG = SkinHelper.mutateDrawable(btnBg);
            // The drawable is tinted with a normal/pressed color list only when SkinHelper returns
            // one; otherwise the untinted drawable from mutateDrawable is used.
            ColorStateList pressedList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
            if (pressedList != null) {
                mutateBG = SkinHelper.tintDrawableWithList(mutateBG, pressedList);
            }

            // The check is on the original drawable, not the tinted one, and the cancel button
            // must exist too.
            if (btnBg != null && cancelButton != null) {
                cancelButton.setBackground(mutateBG);
                cancelButton.setTextColor(ThemeColors.buttonTextColor);
                cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel"));
            }
            if (tip2View != null) {
                tip2View.setTextColor(ThemeColors.tipTextColor);
            }
            RaceLamp tip4 = (RaceLamp) rootView.findViewById(R.id.tip4);
            if (tip4 != null) {
                tip4.setColor(ThemeColors.buttonTextColor);
            }
        }
    }

    /**
     * The observer is removed first so a late DEVICE_ON_LINE cannot start a new path, and
     * isCancelled stops any speaker polling that is already scheduled from changing the step.
     */
    private void cancelLink() {
        EasyLinkNotifier.getInstance().deleteObserver(this);
        isCancelled = true;
        stopLinking();
        hideKeyboard();
        if (smartLinkClient != null) {
            smartLinkClient.stop();
            smartLinkClient = null;
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        cancelLink();
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
    }

    @Override
    public void goNext() {
        super.goNext();
    }

    protected void hideKeyboard() {
        // The password field's window token is used, so the keyboard is hidden only for this
        // fragment's window.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null & inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Start of the current attempt; it is set twice in startLinkRunnable and read by each
     * ssdpTimer tick to measure the elapsed time against MAX_DURATION.
     */
    long startTimeMillis;

    /**
     * Runs on the thread from startLinkThread, so the SSDP search and startLink do not block the
     * UI thread.
     */
    final Runnable startLinkRunnable = new Runnable() {
        @Override
        public void run() {
            // The previous attempt's timer is cancelled so that only one timeout checker runs at a
            // time.
            if (ssdpTimer != null) {
                ssdpTimer.cancel();
            }

            AppLog.warn("EZLINK", "FragEasyLinkNewConfig start ssdp:easylink");

            // Asks the UPnP control point to search with EasyLinkHeader; with no upnpService
            // nothing is sent, but the attempt continues.
            startUpnpSearch();
            startTimeMillis = System.currentTimeMillis();
            ssdpTimer = new Timer();
            // Runs once a second from time 0 on a Timer thread, not the UI thread. The first run
            // happens after startTimeMillis is set above, so it compares against this attempt.
            ssdpTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (isPaused) {
                        // Cancelling a Timer from inside its own task lets the current run finish,
                        // so checkLinkTimeout still runs once after the stop.
                        stopLinking();
                    }
                    checkLinkTimeout();
                }
            }, 0, 1000);

            // Reset again right before the client starts, so the timeout counts from the start of
            // sending rather than from the SSDP search.
            startTimeMillis = System.currentTimeMillis();
            // Cleared so the first DEVICE_ON_LINE of this attempt is accepted in update(); without
            // this, a device found in an earlier attempt would block every later notice.
            deviceFound.set(false);
            String router_pwd = passwordEdit.getText().toString();
            if (smartLinkClient != null) {
                // The product type and its callback are chosen together from useAlibabaLink; each
                // branch sets only its own callback type.
                if (AppConfig.useAlibabaLink) {
                    smartLinkClient.setProductType(ProductType.ALIBABA);
                    smartLinkClient.setAlibabaCallback(new AlibabaLinkCallback() {
                        @Override
                        public void onDeviceInfo(final Map map) {
                            // Both callbacks only forward the device map into EasyLinkNotifier. The reply
                            // reaches update() through the observer, not through these callbacks.
                            EasyLinkNotifier.getInstance().notifyDeviceOnline(map);
                        }

                        @Override
                        public void onDeviceList(String deviceList) {

                        }
                    });
                } else {
                    smartLinkClient.setProductType(ProductType.MAINMUZO);
                    smartLinkClient.setLinkCallback(new LinkCallback() {
                        @Override
                        public void onDeviceFound(final Map map) {
                            EasyLinkNotifier.getInstance().notifyDeviceOnline(map);
                        }
                    });
                }
                AppLog.info("EZLINK", "FragEasyLinkNewConfig start connection");
                // If the static client was released in the meantime, no password is sent, but the
                // timeout timer still runs and ends in the retry step.
                smartLinkClient.startLink(router_pwd);
            }
        }
    };

    private void startLinkThread() {
        // A new thread per start; an earlier attempt's thread is not joined, and its timer is
        // cancelled by the new run.
        Thread th = new Thread(startLinkRunnable);
        th.start();
    }

    /**
     * Atomic because update() sets it and startLinkRunnable clears it on different threads; it
     * makes the first device notice of an attempt the only one acted on.
     */
    private AtomicBoolean deviceFound = new AtomicBoolean(false);

    private void checkLinkTimeout() {
        // Runs on the Timer thread. stopLinking cancels the timer, so the timeout normally fires
        // once. onLinkTimeout then touches UI and the activity, so it is posted to the main thread.
        if (System.currentTimeMillis() - startTimeMillis > EasyLinkConstants.MAX_DURATION) {
            AppLog.info("EZLINK", "FragEasyLinkNewConfig MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            WAApplication.instance.mainService.getSsdpSearcher().searchWiimuDevice();
            stopLinking();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLinkTimeout();
                }
            });
        }
    }

    /**
     * By the time the posted timeout runs, the fragment may be detached, so getActivity is checked
     * before hiding the keyboard or switching to the retry step.
     */
    private void onLinkTimeout() {
        if (getActivity() != null) {
            hideKeyboard();
            if (getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
            }
        }
    }

    /**
     * Polling is started from the main thread; any exception while starting it sends the activity
     * back to the music content instead of leaving the flow stuck.
     */
    private void checkDeviceLater(final String ip, final String uuid) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    startSpeakerStatusPolling(uuid, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ((LinkDeviceAddActivity) getActivity()).returnToMusicContent();
                    }
                }
            }
        };
        mainHandler.post(run);
    }

    /**
     * Runs after update() has stopped easylink. It switches the searcher to searchWiimuDevice and
     * waits for the device to register on the LAN with the IP it reported.
     */
    private void startSpeakerStatusPolling(final String uuid, final String ip) {
        AppLog.info("EZLINK", "FragEasyLinkNewConfig ezlink 收到设备的IP后，切换为 ssdp:wiimudevice   " + uuid);
        WAApplication.instance.mainService.getSsdpSearcher().searchWiimuDevice();
        if (isCancelled) {
            return;
        }
        // The registry lookup expects a "uuid:" prefix, so "1234" becomes "uuid:1234" while
        // "uuid:1234" is kept as it is; a null uuid throws here and is caught in checkDeviceLater.
        if (!uuid.contains("uuid:")) {
            deviceUuid = "uuid:" + uuid;
        } else {
            deviceUuid = uuid;
        }
        final long startTime = System.currentTimeMillis();
        speakerStatusTimer = new Timer();
        speakerStatusTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The timer fires every 2000 ms from time zero, so about SPEAKER_TIMEOUT divided
                // by 2000 lookups are made before the retry step is shown.
                if (System.currentTimeMillis() - startTime > EasyLinkConstants.SPEAKER_TIMEOUT) {
                    AppLog.warn("EZLINK", "FragEasyLinkNewConfig ezlink get speaker status timeout");
                    if (speakerStatusTimer != null) {
                        speakerStatusTimer.cancel();
                    }
                    onSpeakerTimeout();
                } else {
                    DeviceItem selectedDevice = DeviceRegistry.getInstance().findDevice(deviceUuid);
                    // Both the UUID and the IP must match, so a registry entry of this device at
                    // another address does not count as connected.
                    if (selectedDevice != null && (selectedDevice.IP).equals(ip)) {
                        AppLog.warn("EZLINK", "FragEasyLinkNewConfig ezlink device online connected  " + selectedDevice.ssidName);
                        if (speakerStatusTimer != null) {
                            speakerStatusTimer.cancel();
                        }
                        WAApplication.instance.showLoading(FragEasyLinkNewConfig.this.getActivity(), false, null);
                        // Cancelling the timer does not end the current run, so the
                        // searchWiimuDevice call below still runs once after success.
                        onDeviceConnected(selectedDevice);
                    }
                    // The search is issued again on every tick that has not timed out, which gives
                    // the device more chances to answer and reach the registry.
                    WAApplication.instance.mainService.getSsdpSearcher().searchWiimuDevice();
                }
            }
        }, 0, 2000);
    }

    /**
     * A cancelled attempt shows nothing; otherwise the retry step is posted, because this is
     * called on the Timer thread.
     */
    private void onSpeakerTimeout() {
        if (isCancelled) {
            return;
        }
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
                }
            });
        }
    }

    /**
     * The found device is stored on the activity before the success step is posted, so the next
     * screen can read it with getSelectedDevice.
     */
    private void onDeviceConnected(DeviceItem selectedDevice) {
        if (isCancelled) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(selectedDevice);
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
                }
            });
        }
    }

    /**
     * After startSpeakerStatusPolling it always carries the "uuid:" prefix that DeviceRegistry
     * lookups use.
     */
    String deviceUuid = "";

    @Override
    public synchronized void update(Observable o, Object arg) {
        if (arg instanceof EasyLinkNotifier.Notice) {
            EasyLinkNotifier.Notice notification = (EasyLinkNotifier.Notice) arg;
            NotifyType type = notification.getType();
            boolean foundDevice = deviceFound.get();

            if (type == NotifyType.DEVICE_ON_LINE && !foundDevice) {
                final Map<String, String> deviceInfo = notification.getValues();
                // The notice map is read by the keys "UUID", "IP" and "SECURITY_MODE"; the IP and
                // UUID are passed on to whichever next step runs.
                final String bigmo_uuid = deviceInfo.get("UUID");
                AppLog.info("EZLINK", "FragEasyLinkNewConfig bigmo_uuid: " + bigmo_uuid);

                final String ipAddress = deviceInfo.get("IP");

                // Set before any stopping so notices that arrive during teardown are ignored.
                deviceFound.set(true);
                stopLinking();
                // The device's IP and security mode are passed to EasylinkStopProxy.stopEasylink.
                EasylinkStopProxy.stopEasylink(ipAddress, deviceInfo.get("SECURITY_MODE").toString());

                AppLog.warn("EZLINK", "FragEasyLinkNewConfig 收到设备IP，关闭  uitimer");
                // Set to null here, unlike in stopLinking, so a later startLinkRunnable finds no
                // timer to cancel.
                if (ssdpTimer != null) {
                    ssdpTimer.cancel();
                    ssdpTimer = null;
                }
                // With showLinkStatusPage, the status fragment takes over the IP and UUID;
                // otherwise this fragment polls the registry itself through checkDeviceLater.
                if (AppConfig.showLinkStatusPage) {
                    cancelUiTimer();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.warn("EZLINK", "FragEasyLinkNewConfig ezlink link status or success");
                            FragEasyLinkStatusOrSuccess fragment = new FragEasyLinkStatusOrSuccess();
                            fragment.setDeviceIp(ipAddress);
                            fragment.setDeviceUuid(bigmo_uuid);
                            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                        }
                    });
                } else {
                    checkDeviceLater(ipAddress, bigmo_uuid);
                }

            }
        }
    }

    /**
     * Does nothing when upnpService is null; the attempt then depends only on the EasyLinkConfig
     * callbacks.
     */
    private void startUpnpSearch() {
        AndroidUpnpService mainService = WAApplication.instance.upnpService;
        if (mainService != null) {
            // search with the easylink SSDP header
            mainService.getControlPoint().search(new EasyLinkHeader());
        }
    }

    /**
     * Called from the UI thread, the ssdpTimer task and update(). It keeps the client reference so
     * it can be reused, whereas cancelLink also releases it; the timer is cancelled but not set to
     * null.
     */
    private void stopLinking() {
        EasyLinkNotifier.getInstance().deleteObserver(this);
        if (ssdpTimer != null) {
            ssdpTimer.cancel();
        }
        if (smartLinkClient != null) {
            smartLinkClient.stop();
            smartLinkClient.stopSending();
            smartLinkClient.stopReceiving();
            smartLinkClient.reset();
        }
    }

    /**
     * Fixed black colors for the SSID and warning text, set before the theme is applied.
     */
    private void setDefaultTextColors() {
        wifiNameView.setTextColor(Color.BLACK);
        warningView.setTextColor(Color.BLACK);
    }

    /**
     * Registered only between onResume and onPause. Wi-Fi off disables the connect button; Wi-Fi
     * on enables it again and reloads the SSID and its saved password.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }

            // A missing extra reads as 0, which is WIFI_STATE_DISABLING, so it reaches the default
            // case and changes nothing.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    if (connectTextView.isEnabled()) {
                        connectTextView.setEnabled(false);
                    }
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    if (!connectTextView.isEnabled()) {
                        connectTextView.setEnabled(true);
                    }

                    WifiInfo wifiInfo = WifiHelper.getConnectionInfo2();
                    if (wifiInfo != null) {
                        // The field is replaced with the password stored for the new SSID, so text
                        // typed for the previous network is replaced.
                        ssid = wifiInfo.getSSID();
                        if (ssid != null) {
                            String password = passwordStore.getPassword(ssid);
                            passwordEdit.setText(password);

                            // Quotes are removed only for the text shown; ssid keeps the raw value
                            // that the password store uses as its key.
                            String wifi = WifiHelper.stripQuotes(ssid);
                            wifiNameView.setText(wifi);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private IntentFilter wifiStateFilter;

    /**
     * The one-second timeout checker of the running attempt; startLinkRunnable cancels the
     * previous one before creating a new one.
     */
    Timer ssdpTimer = null;

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null || progressBar == null || connectingTextView == null) {
                return;
            }
            progressBar.setProgress(msg.arg1);
            connectingTextView.setText(String.format(SkinHelper.lookupString("CONNECTING %s"), msg.arg1 + "%"));
        }
    };

    private ProgressBar progressBar;
    private TextView connectingTextView;
    private ImageView statusImage;
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (loadingAnimation != null) {
                        loadingAnimation.stop();
                    }
                    isLinkOk = false;
                    statusImage.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
                    connectTextView.setText(SkinHelper.lookupString("Connect"));
                    connectTextView.setEnabled(true);
                    connectTextView.setFocusable(true);
                    passwordEdit.setFocusable(true);
                    wpsView.setVisibility(View.VISIBLE);
                    failTipView.setVisibility(View.VISIBLE);
                    warningView.setText(
                            SkinHelper.lookupString("sourcemanage_bigmo_008") + "\n" +
                                    SkinHelper.lookupString("sourcemanage_bigmo_009")
                    );
                    break;
                case 1:
                    if (loadingAnimation != null) {
                        loadingAnimation.stop();
                    }
                    isLinkOk = true;
                    statusImage.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
                    connectTextView.setText(SkinHelper.lookupString("Connect"));
                    DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
                    String name = "";
                    if (deviceItem != null) {
                        name = deviceItem.Name;
                        if (deviceItem.Name.trim().length() == 0 || deviceItem.Name.equals(deviceItem.ssidName)) {
                            name = deviceItem.ssidName;
                        }
                    }
                    String tips = SkinHelper.lookupString("deviceflow_passwordinput_008");
                    warningView.setText(tips + name);
                    if (name.length() > 0) {
                        try {
                            SpannableStringBuilder style = new SpannableStringBuilder(warningView.getText().toString());
                            style.setSpan(new ForegroundColorSpan(WAApplication.instance.getResources().getColor(R.color.song_title_fg)),
                                    tips.length(), tips.length() + name.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            warningView.setText(style);

                        } catch (Exception e) {
                        }
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setNextVisible(rootView, true);
                            setNextText(rootView, SkinHelper.lookupString("adddevice_Next"));
                        }
                    }, 1000);

                    break;
            }
        }
    };
}

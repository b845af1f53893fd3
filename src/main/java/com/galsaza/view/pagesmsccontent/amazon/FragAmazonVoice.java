/*
 * Implements a push-to-talk screen for one Alexa-enabled device: holding either round button
 * records microphone audio through the shared IntercomManager and streams it through the shared
 * IntercomSender to a single IntercomDevice built from the device passed in with setDataInfo.
 * Touch handling runs the record, send and cancel lifecycle. The left button (channel 0) also runs
 * a 30-second RecordCountdown, and a too-short hold is discarded. Background work reports back
 * only through handler messages (2 volume, 3 status text, 4 wave animation), which the main-looper
 * handler applies to the views. While resumed, the fragment listens on EventBus for
 * AlexaStatusEvent to pulse animView. It also offers sign-out, a settings screen and
 * context-dependent back navigation.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.alexa.AlexaCallback;
import com.galsaza.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaStatusEvent;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.VolumeWaveView;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pageintercomview.IntercomDevice;
import com.galsaza.view.pageintercomview.IntercomListener;
import com.galsaza.view.pageintercomview.IntercomManager;
import com.galsaza.view.pageintercomview.IntercomSender;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The setters must be called before the fragment's view is created, because initViews reads
 * dataInfo and backText once when it builds the screen.
 */
public class FragAmazonVoice extends Fragment {
    private View rootView = null;
    private Button nextButton;
    private Button prevButton;
    private ImageView settingsIcon;
    private TextView deviceNameView = null;
    private TextView hintView = null;
    private DataInfo dataInfo = null;
    private boolean fromSetup = false;
    /**
     * Default label for nextButton; setBackText replaces it only if called before onCreateView.
     */
    private String backText = SkinHelper.lookupString("alexa_Back");
    /**
     * Chooses where navigateBack goes when not in setup: 1 shows the pager's left page, 2 the
     * right page or finishes the activity, 0 returns home; other values do nothing.
     */
    private int pageType = 1;
    private View animView;

    public void setDataInfo(DataInfo data) {
        dataInfo = data;
    }

    public void setFromSetup(boolean flag) {
        fromSetup = flag;
    }

    public boolean isFromSetup() {
        return fromSetup;
    }

    public void setBackText(String text) {
        backText = text;
    }

    public void setPageType(int type) {
        pageType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied from the
        // container.
        rootView = inflater.inflate(R.layout.frag_amazon_voice, null);
        initViews();
        initListeners();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * layoutLeft is the channel 0 talk button and layoutRight the channel 1 talk button; both
     * share touchListener.
     */
    RelativeLayout layoutLeft, layoutRight;
    VolumeWaveView waveView;
    private ImageView speakBgView;
    private ImageView micIcon;

    private TextView statusView = null;
    private List<IntercomDevice> deviceList = null;

    private Resources resources = null;
    private IntercomManager intercomManager = null;
    private IntercomSender intercomSender = null;
    /**
     * recording is true only between ACTION_DOWN and release or cancel. It is also pushed to
     * IntercomManager and read by RecordCountdown.onTick.
     */
    private boolean recording = false;
    /**
     * idle is false while a press is in progress. ACTION_UP shows the success text only when idle
     * is still false, so a cancel on move sets it back to true first.
     */
    private boolean idle = true;
    /**
     * Set by every IntercomListener callback. It marks that the sender answered for this press,
     * which is what allows ACTION_UP to report success.
     */
    private boolean sentAudio = false;

    private RecordCountdown countDownTimer = null;
    /**
     * Milliseconds left as reported by the latest countdown tick. ACTION_UP subtracts it from
     * 30000 to estimate how long the left button was held.
     */
    private long remainingMillis = 0;

    /**
     * 0 for the left button and 1 for the right, set on every touch event from the touched view's
     * id.
     */
    private int selectedChannel = 0;

    /**
     * Resolves every view before any listener or theme code runs. It then fills the device name,
     * labels the back button, paints both talk buttons in their idle colors, and prepares the
     * device list and intercom singletons.
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();
        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        hintView = (TextView) rootView.findViewById(R.id.vtxt2);
        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        animView = rootView.findViewById(R.id.view_anim);

        waveView = (VolumeWaveView) rootView.findViewById(R.id.vwave);
        prevButton.setText(SkinHelper.lookupString("alexa_Sign_Out"));

        layoutLeft = (RelativeLayout) rootView.findViewById(R.id.btnlayout1);
        layoutRight = (RelativeLayout) rootView.findViewById(R.id.btnlayout2);

        speakBgView = (ImageView) rootView.findViewById(R.id.vimg2_1);
        micIcon = (ImageView) rootView.findViewById(R.id.vimg2_2);

        statusView = (TextView) rootView.findViewById(R.id.vtxt1);

        waveView.setPaintColor(resources.getColor(R.color.color_33fffe));

        // Falls back to the device's SSID name when its display name is blank.
        if (dataInfo != null) {
            String deviceName = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(deviceName)) {
                deviceName = dataInfo.deviceItem.ssidName;
            }

            if (deviceNameView != null) {
                FontManager.setTextWithStyle(deviceNameView, deviceName, 0);
            }
        }

        FontManager.setTextWithStyle(nextButton, backText, 0);
        // Paints the shared speak image in its non-highlighted colors.
        updateButtonColors(false);

        // Must run after dataInfo is set; with no dataInfo the list stays null and every press is
        // swallowed by hasSelectedDevice.
        buildDeviceList();
        initIntercom();
    }

    public void initListeners() {
        layoutLeft.setClickable(true);
        layoutRight.setClickable(true);
        layoutLeft.setOnTouchListener(touchListener);
        layoutRight.setOnTouchListener(touchListener);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);

        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(clickListener);
        }
    }

    /**
     * A single listener serves all three clickable controls and dispatches by comparing the view
     * against the stored fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == prevButton) {
                showSignOutDialog();
            } else if (v == nextButton) {
                navigateBack();
            } else if (v == settingsIcon) {
                if (dataInfo != null) {
                    // The device is handed over through a static setter as well as the "ip" extra,
                    // so setDevice must run before startActivity.
                    AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class)
                            .putExtra("ip", dataInfo.deviceItem.IP));
                }
            }
        }
    };

    /**
     * Picks the back destination. Setup flow takes priority over pageType, and nothing happens
     * once the fragment is detached from its activity.
     */
    private void navigateBack() {
        if (getActivity() != null) {
            // In setup inside LinkDeviceAddActivity, an online app closes the activity; otherwise
            // it replaces this screen with the network-switch fragment.
            if (isFromSetup()) {
                if (getActivity() instanceof LinkDeviceAddActivity) {
                    if (WAApplication.instance.isOnline) {
                        getActivity().finish();
                    } else {
                        FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
                    }
                }
            } else if (pageType == 1) {
                // Both pager branches require MusicContentPagersActivity. Only pageType 2 has a
                // fallback, which finishes whatever activity hosts the fragment.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            } else if (pageType == 2) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showRightPage(true);
                } else {
                    getActivity().finish();
                }
            } else if (pageType == 0) {
                FragmentNavigator.returnHome(getActivity());
            }
        }
    }

    /**
     * Confirms before signing out. Cancel only dismisses the dialog; the option button starts
     * signOut and then dismisses the dialog.
     */
    private void showSignOutDialog() {
        DialogHelper.showOptionDialog(getActivity(),
                SkinHelper.lookupString("alexa_Sign_Out"),
                SkinHelper.lookupString("alexa_Would_you_like_to_Sign_Out_"),
                SkinHelper.lookupString("alexa_Cancel"),
                SkinHelper.lookupString("alexa_Sign_Out"),
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void clickCancel() {
                        DialogHelper.dismissDialog();
                    }

                    @Override
                    public void clickOption() {
                        signOut();
                        DialogHelper.dismissDialog();
                    }
                });
    }

    /**
     * Shows a blocking loading indicator, then asks AlexaManager to log the device out. Each
     * callback hides the indicator, and the two success paths switch screens on the main thread.
     */
    private void signOut() {
        String alertText = SkinHelper.lookupString("alexa_Logging_out___");
        WAApplication.instance.showLoading(getActivity(), true, alertText);

        // The logout request is made only when the handler and device are available, since every
        // success callback navigates through handler and dataInfo.
        if (handler != null && dataInfo != null && dataInfo.deviceItem != null) {
            AlexaManager.logOut(dataInfo.deviceItem, new AlexaCallback() {
                @Override
                public void onLoginRequired() {
                    WAApplication.instance.showLoading(getActivity(), false, null);

                    // The callback may arrive off the main thread, so the fragment swap is posted
                    // to the main looper. It is skipped if the fragment has been detached
                    // meanwhile.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
                                frag.setDataInfo(dataInfo);
                                frag.setContinueFlow(isFromSetup());
                                FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, frag, false);
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    // Errors only show a fixed code toast and clear the loading indicator; the
                    // screen stays as it is.
                    WAApplication.instance.showToast(getActivity(), true, "Code = -1004");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }

                @Override
                public void onProfileLoaded(AlexaProfileInfo info) {
                    WAApplication.instance.showLoading(getActivity(), false, null);

                    // When a profile comes back, the splash screen is shown with that profile, and
                    // setup mode carries over as the link flow flag.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                FragAlexaSplash frag = new FragAlexaSplash();
                                frag.setDataInfo(dataInfo);
                                frag.setProfileInfo(info);
                                frag.setLinkFlowEnabled(isFromSetup());
                                FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, frag, false);
                            }
                        }
                    });
                }

                @Override
                public void onLoggedIn() {
                }
            });
        }
    }

    /**
     * Bound to the main looper, so the send* helpers can be called from recording or timer threads
     * and views are still touched only on the UI thread. Any what value other than 2, 3 or 4,
     * including the 1 sent from the touch paths, reaches the default branch.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The volume is taken as already range-checked by sendVolume.
                case 2:
                    Bundle bundle = msg.getData();
                    int volume = bundle.getInt("volume");
                    waveView.setVolume(volume);
                    break;
                // The status text goes into statusView whichever channel is selected.
                case 3:
                    if (selectedChannel == 1) {
                        Bundle bs = msg.getData();
                        FontManager.setTextWithStyle(statusView, bs.getString("txt"), 0);
                    } else {
                        Bundle bs = msg.getData();
                        FontManager.setTextWithStyle(statusView, bs.getString("txt"), 0);
                    }
                    break;
                // true keeps the wave in its stopped state, as sent on ACTION_DOWN; false is sent
                // once a message was delivered.
                case 4:
                    boolean state = msg.getData().getBoolean("stop");
                    waveView.updateAnim(state);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks the microphone permission first on each touch until it is known to be granted. When a
     * permission request is pending, the event is not consumed, so that gesture records nothing.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Once hasMicPermission becomes true, later touches skip the check entirely.
            if (!hasMicPermission) {
                checkMicPermission(v, event);
            }

            if (hasMicPermission) {
                return handleTalkTouch(v, event);
            }

            return false;
        }
    };

    /**
     * Set by checkMicPermission or by onRequestPermissionsResult, and read by every touch.
     */
    boolean hasMicPermission = false;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1;

    /**
     * Updates hasMicPermission only for request code 1 with a non-empty result array. An empty
     * array, as when the request is interrupted, leaves the previous value.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        hasMicPermission = true;
                        AppLog.logger.log("AMAZON-ALEXA", "Permission Granted ");
                    } else {
                        hasMicPermission = false;
                        AppLog.logger.log("AMAZON-ALEXA", "Permission Denied ");
                    }
                }
            }
            break;

            default:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Below Android 6.0 the permission is granted at install time, so the flag is set directly. On
     * newer versions a runtime request is made only when the permission is currently denied.
     */
    private void checkMicPermission(View v, MotionEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppLog.logger.log("AMAZON-ALEXA", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                AppLog.logger.log("AMAZON-ALEXA", "!= PackageManager.PERMISSION_GRANTED");
                // The request is asynchronous, so the current touch still returns false; the user
                // has to press again after answering.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            } else {
                hasMicPermission = true;
                AppLog.logger.log("AMAZON-ALEXA", "== PackageManager.PERMISSION_GRANTED");
            }
        } else {
            hasMicPermission = true;
            AppLog.logger.log("AMAZON-ALEXA", "Build.VERSION.SDK_INT < Build.VERSION_CODES.M");
        }
    }

    /**
     * Drives one press-and-hold gesture. DOWN starts recording and sending, UP finishes or
     * discards it, leaving the circle or ACTION_CANCEL aborts it (left button only), and OUTSIDE
     * only restores button colors.
     */
    private boolean handleTalkTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int viewId = v.getId();

        // The channel is recomputed on every event, so MOVE, UP and CANCEL follow the button that
        // received them.
        switch (viewId) {
            case R.id.btnlayout1:
                selectedChannel = 0;
                break;
            case R.id.btnlayout2:
                selectedChannel = 1;
                break;
            default:
                selectedChannel = 0;
                break;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The view pager's horizontal swipe is disabled for the whole hold and re-enabled
                // on ACTION_UP, so dragging does not change pages mid-recording.
                RUDY_ViewPagerCompat.bScrollLeftRight = false;
                AppLog.logger.log("AMAZON-ALEXA", "ACTION_DOWN: " + System.currentTimeMillis());
                sendAnimStop(true);

                // Without a selected target device the press is consumed but nothing is recorded.
                if (!hasSelectedDevice()) {
                    return true;
                } else {
                    boolean b = true;
                    boolean c = true;

                    // Channel 0 disables the right button so a second hold cannot start, and
                    // leaves the speak image in its normal colors. Channel 1 keeps the right
                    // button enabled and highlights the speak image.
                    switch (selectedChannel) {
                        case 0:
                            setSecondButtonState(true, !c);
                            break;
                        case 1:
                            setSecondButtonState(!b, c);
                            break;
                    }

                    recording = true;
                    idle = false;
                    // The sender is configured per press with the device list, channel and a fresh
                    // listener, so callbacks from a previous press are replaced.
                    if (intercomSender != null) {
                        intercomSender.setDevices(deviceList);
                        AppLog.logger.log("AMAZON-ALEXA", "sendType: " + selectedChannel);
                        intercomSender.setChannel(selectedChannel);
                        // Recording starts only after the sender reports the device as free; busy
                        // or out-of-memory answers abort the send without recording.
                        intercomSender.setListener(new IntercomListener() {
                            @Override
                            public void onFree(IntercomDevice d) {
                                AppLog.logger.log("AMAZON-ALEXA", "onFree record");
                                sentAudio = true;

                                updateItemStatus(d);

                                // The manager gets the channel, this fragment as owner and the
                                // recording flag before startRecording, so recorded data can be
                                // routed back to this fragment.
                                intercomManager.setChannel(selectedChannel);
                                intercomManager.setOwner(FragAmazonVoice.this);
                                intercomManager.setRecording(recording);
                                intercomManager.startRecording();

                                if (selectedChannel == 1) {
                                    intercomSender.sendTo(d);
                                } else {
                                    intercomSender.sendTo(d);
                                }
                            }

                            @Override
                            public void onBusy(IntercomDevice d) {
                                AppLog.logger.log("AMAZON-ALEXA", " onBusy...");
                                sentAudio = true;

                                updateItemStatus(d);

                                // Both failure callbacks record the device's reported status
                                // before aborting, so hasFreeDevice can stop the countdown when
                                // nothing is free.
                                handler.sendEmptyMessage(1);
                                intercomSender.abortSend();
                            }

                            @Override
                            public void onNoMemory(IntercomDevice d) {
                                AppLog.logger.log("AMAZON-ALEXA", " onNoMemory...");
                                sentAudio = true;

                                updateItemStatus(d);

                                handler.sendEmptyMessage(1);
                                intercomSender.abortSend();
                            }
                        });

                        // Only the left button records against the countdown timer
                        boolean needTimer = true;

                        // Example: a right-button press skips the timer entirely and records until
                        // release, with no 30-second limit and no short-press discard.
                        if (selectedChannel == 1) {
                            needTimer = false;
                        }

                        if (needTimer) {
                            handler.sendEmptyMessage(1);

                            // Any countdown left from an earlier press is cancelled before a new
                            // 30000 ms timer with 1000 ms ticks is started. The CountDownTimer is
                            // created on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }

                                    countDownTimer = new RecordCountdown(
                                            30000, 1000);
                                    countDownTimer.start();

                                }
                            });
                        }
                    }
                }
            }
            break;

            // Release stops recording first and resets button colors and device statuses. It then
            // decides whether to keep or discard what was sent.
            case MotionEvent.ACTION_UP:
                RUDY_ViewPagerCompat.bScrollLeftRight = true;
                AppLog.logger.log("AMAZON-ALEXA", "updateTimeUI ACTION_UP...");

                recording = false;
                // Clearing statuses here means hasFreeDevice finds no FREE device afterwards.
                resetRecordState();
                clearItemStatus();

                handler.sendEmptyMessage(1);

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                // The manager sees recording false before stopRecording is called, matching the
                // order used by the cancel paths.
                intercomManager.setRecording(recording);
                intercomManager.stopRecording();

                // Success is reported only if the press was not already cancelled by a move and
                // the sender answered at least once.
                if (!idle) {
                    if (sentAudio) {
                        if (selectedChannel == 0) {
                            // Example: if the last tick reported 29400 ms left, the hold counts as
                            // 600 ms, which is at most 1000, so the recording is cancelled. With
                            // 24000 ms left it counts as 6000 ms and is sent.
                            long M_RecordTimeCount = 30000 - remainingMillis;
                            // Recordings of one second or less are discarded
                            boolean cancelSend = M_RecordTimeCount <= 1000;


                            if (cancelSend) {
                                AppLog.logger.log("AMAZON-ALEXA", "updateTimeUI AudioInfoItem.count_down_time - mRecordTimeCount <= AudioInfoItem.count_pre_time...");
                                intercomManager.setRecording(recording);
                                intercomManager.cancelRecording();

                                // The volume reset is posted 10 ms later, so it is queued behind
                                // any volume message already sent by computeVolume.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendVolume(0);
                                    }
                                }, 10);

                                // Touch events run on the main thread, so this 10 ms sleep holds
                                // the UI briefly before the sender is told to cancel.
                                try {
                                    Thread.sleep(10);

                                    if (intercomSender != null) {
                                        intercomSender.cancelSend();
                                    }

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendStatusText("");
                                        }
                                    }, 1000);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This break leaves the switch early, so on this path idle and
                                // sentAudio are reset here; cancelSend has already closed what
                                // finishSend would close.
                                idle = true;
                                sentAudio = false;
                                break;
                            } else {
                                AppLog.logger.log("AMAZON-ALEXA", "updateTimeUI Message Sent...");
                                sendVolume(0);
                                sendAnimStop(false);
                                sendStatusText(SkinHelper.lookupString("alexa_Send_success"));
                            }
                        } else {
                            AppLog.logger.log("AMAZON-ALEXA", "updateTimeUI Message Sent...");
                            sendVolume(0);
                            sendAnimStop(false);
                            sendStatusText(SkinHelper.lookupString("alexa_Send_success"));
                        }
                    }
                }

                // Reached on the normal release path and whenever nothing was sent; clears the
                // press state before finishing the send.
                idle = true;
                sentAudio = false;

                try {
                    Thread.sleep(10);

                    if (intercomSender != null) {
                        // finishSend runs on its own thread, so the main thread does not wait on
                        // the sender while the status clears 1 s later.
                        new Thread() {
                            @Override
                            public void run() {
                                intercomSender.finishSend();
                            }
                        }.start();
                    }

                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendStatusText("");
                            }
                        }, 1000);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Dragging off a button cancels a left-button recording. A right-button hold keeps
            // recording wherever the finger moves.
            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The circle is always measured on layoutRight's size, with event coordinates
                // relative to the touched view. Both buttons are therefore treated as circles of
                // that size.
                int w = layoutRight.getWidth();
                int h = layoutRight.getHeight();

                // Example: a 200x100 button gives centre (100, 50) and radius 50. A touch at (160,
                // 50) is 60 px away, so it counts as outside.
                boolean withinArea = isWithinCircle(x, y, w / 2, h / 2,
                        h / 2);

                if (!withinArea) {
                    // Cancelling sets idle back to true, so the following ACTION_UP shows no
                    // success text and only finishes the send.
                    if (selectedChannel != 1) {
                        recording = false;
                        idle = true;
                        sendVolume(0);

                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }

                        sendStatusText(SkinHelper.lookupString("alexa_Cancel"));
                        intercomManager.setRecording(recording);
                        intercomManager.cancelRecording();

                        try {
                            Thread.sleep(10);

                            if (intercomSender != null) {
                                intercomSender.cancelSend();
                            }

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendStatusText("");
                                }
                            }, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                // A system-cancelled gesture aborts only channel 0. The "Cancel" text appears only
                // if a recording was in progress.
                if (selectedChannel != 1) {
                    resetRecordState();

                    recording = false;

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    if (!idle) {
                        sendStatusText(SkinHelper.lookupString("alexa_Cancel"));
                    }

                    idle = true;
                    intercomManager.setRecording(recording);
                    intercomManager.cancelRecording();

                    try {

                        if (intercomSender != null) {
                            intercomSender.cancelSend();
                        }

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendStatusText("");
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            // Only restores the right button and the speak image; no recording or timer state
            // changes.
            case MotionEvent.ACTION_OUTSIDE: {
                resetRecordState();
            }
            break;
        }

        // Every event is consumed so that the MOVE, UP and CANCEL events of the gesture reach this
        // listener.
        return true;
    }

    /**
     * false paints the speak background in the theme's primary color and the microphone in the
     * text color. true swaps them to the secondary and icon colors. A drawable is replaced only
     * when tinting returns one.
     */
    private void updateButtonColors(boolean state) {
        int primary = ThemeColors.primaryColor;
        int secondary = ThemeColors.secondaryColor;
        int text = ThemeColors.textColor;
        int icon = ThemeColors.iconColor;
        int bg = primary;
        int fg = text;

        if (state) {
            bg = secondary;
            fg = icon;
        }

        Drawable speakBG = resources.getDrawable(R.drawable.sourcemanage_alexa_speak_bg);
        Drawable tintDrawable = SkinHelper.tintDrawable(WAApplication.instance, speakBG, bg);
        if (tintDrawable != null) {
            speakBgView.setImageDrawable(tintDrawable);
        }

        Drawable micIconDrawable = resources.getDrawable(R.drawable.sourcemanage_alexa_speak_microphone);
        Drawable tintDrawable2 = SkinHelper.tintDrawable(WAApplication.instance, micIconDrawable, fg);
        if (tintDrawable2 != null) {
            micIcon.setImageDrawable(tintDrawable2);
        }
    }

    /**
     * Only the second flag is used: it enables or disables the right button and selects the
     * highlight colors of the shared speak image.
     */
    private void setSecondButtonState(boolean s1, boolean s2) {
        layoutRight.setEnabled(s2);
        updateButtonColors(s2);
    }

    /**
     * Returns both talk controls to the state they had before any press.
     */
    private void resetRecordState() {
        layoutRight.setEnabled(true);
        updateButtonColors(false);
    }

    /**
     * Reports whether any device status contains "FREE". When the list has devices but none is
     * free, it also stops the countdown, so the timer does not keep ticking for a send that cannot
     * start. An empty or null list returns false without touching the timer.
     */
    private boolean hasFreeDevice() {
        boolean b = false;

        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).status.contains("FREE")) {
                    b = true;
                    break;
                }
            }

            if (!b) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        }

        return b;
    }

    /**
     * Copies the status reported by a sender callback onto the selected list entry with the same
     * IP. It then calls hasFreeDevice for its effect on the countdown.
     */
    private void updateItemStatus(IntercomDevice d) {
        if (d != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                IntercomDevice dd = deviceList.get(i);
                // Only the first matching selected entry is updated; a null callback device
                // changes nothing.
                if (dd != null && dd.selected && dd.ip.equals(d.ip)) {
                    dd.status = d.status;
                    deviceList.set(i, dd);
                    break;
                }
            }

            if (!hasFreeDevice()) {

            }
        }
    }

    /**
     * Entries are kept, but their statuses are emptied so the next press starts with no leftover
     * FREE or busy marks.
     */
    private void clearItemStatus() {
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                IntercomDevice d = deviceList.get(i);
                if (d != null) {
                    d.status = "";
                    deviceList.set(i, d);
                }
            }
        }
    }

    /**
     * Returns true only when the point lies strictly inside the circle; a point exactly on the
     * radius counts as outside. Example: centre (50, 50), radius 50, point (50, 100) gives
     * distance 50, so false.
     */
    public boolean isWithinCircle(double x, double y, int xCircle,
                                  int yCircle, int radius) {
        double xDiff = 0;
        double yDiff = 0;

        if (x > xCircle) {
            xDiff = x - xCircle;
        } else {
            xDiff = xCircle - x;
        }

        if (y > yCircle) {
            yDiff = y - yCircle;
        } else {
            yDiff = yCircle - y;
        }

        double distance = Math.sqrt(xDiff * xDiff + yDiff * yDiff);

        if (distance < radius) {
            return true;
        }

        return false;
    }

    /**
     * Public entry point so the screen can be recoloured after a theme change, not only when the
     * view is created.
     */
    public void refreshTheme() {
        applyTheme();
    }

    private void applyTheme() {
        if (statusView != null) {
            statusView.setTextColor(ThemeColors.textColor);
        }

        if (hintView != null) {
            hintView.setTextColor(ThemeColors.textColor);
            hintView.setText(SkinHelper.lookupString("alexa_Press_and_hold_the_Alexa_icon_to_say_a_command__Release_the_button_once_you_have_finished_spea"));
        }

        // Each button gets its own mutated drawable, so tinting one does not recolor other users
        // of the same resource. The state list uses the primary color normally and the secondary
        // color when pressed.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        ColorStateList stateList = SkinHelper.createPressedColorList(ThemeColors.primaryColor, ThemeColors.secondaryColor);
        drawable = SkinHelper.mutateDrawable(drawable);
        drawable = SkinHelper.tintDrawableWithList(drawable, stateList);

        if (prevButton != null) {
            prevButton.setBackground(drawable);
        }


        drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);
        stateList = SkinHelper.createPressedColorList(ThemeColors.primaryColor, ThemeColors.secondaryColor);
        drawable = SkinHelper.mutateDrawable(drawable);
        drawable = SkinHelper.tintDrawableWithList(drawable, stateList);
        if (nextButton != null && drawable != null) {
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.primaryColor);
        }


        // The root background is either the theme's flat color or a fixed image, chosen by app
        // configuration.
        if (AppConfig.useColorBackground) {
            rootView.setBackgroundColor(ThemeColors.backgroundColor);
        } else {
            rootView.setBackgroundResource(R.drawable.launchflow_launchimage_001_an);
        }

        if (deviceNameView != null) {
            deviceNameView.setTextColor(ThemeColors.titleColor);
        }
    }

    /**
     * Both objects are process-wide singletons, so their state is shared with any other screen
     * using the intercom.
     */
    private void initIntercom() {
        intercomManager = IntercomManager.getInstance();
        intercomSender = IntercomSender.getInstance();
    }

    /**
     * Passes audio bytes straight to the sender. Synchronizing on the fragment serializes it with
     * computeVolume.
     */
    public synchronized void feedAudio(byte[] data, int offset, int len) {
        if (intercomSender != null) {
            intercomSender.writeAudio(data, offset, len);
        }
    }

    /**
     * Can be called from any thread; the dialog is always built on the main looper.
     */
    public void onThinking() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showMicPermissionDialog();
            }
        });
    }

    /**
     * Shows a one-button, non-cancellable dialog with localized strings about microphone
     * permission. The dialog is skipped when the fragment is detached.
     */
    private void showMicPermissionDialog() {
        if (getActivity() != null) {
            final ConfirmDialog dlg = new ConfirmDialog(getActivity(), R.style.CustomDialog);
            dlg.show();
            dlg.setTitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "audiopro_upload_failure_data"));
            dlg.setMessage(SkinHelper.getLocalizedString(WAApplication.instance, 0, "audiopro_please_check_that_microphone_permissions_is_allowed_on_your_phone"));
            dlg.setButton(SkinHelper.getLocalizedString(WAApplication.instance, 0, "audiopro_i_got_it"), ThemeColors.buttonColor);
            dlg.setCloseButtonVisible(false);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setOnButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
        }
    }

    /**
     * The volume is the average absolute byte value of the buffer. Example: bytes {10, -20, 30}
     * with length 3 give 60 / 3 = 20. length must be positive, since zero throws
     * ArithmeticException.
     */
    public synchronized void computeVolume(byte[] data, int length, int x) {
        int sum = 0;

        for (int i = 0; i < length; i++) {
            sum += Math.abs(data[i]);
        }

        // Averages can reach 128 with signed bytes, and sendVolume drops anything above 100, so
        // loud buffers do not update the wave.
        int volume = sum / length;
        sendVolume(volume);
    }

    /**
     * Posts volume updates as message 2. Values outside 0 to 100 are dropped silently rather than
     * clamped.
     */
    private void sendVolume(int volume) {
        if (volume >= 0 && volume <= 100) {
            Message m = new Message();
            m.what = 2;
            Bundle b = new Bundle();
            b.putInt("volume", volume);
            m.setData(b);
            handler.sendMessage(m);
        }
    }

    /**
     * Posts message 4, which the handler passes to the wave view.
     */
    private void sendAnimStop(boolean stop) {
        Message m = new Message();
        m.what = 4;
        Bundle b = new Bundle();
        b.putBoolean("stop", stop);
        m.setData(b);
        handler.sendMessage(m);
    }

    private void sendStatusText(String txt) {
        Message m = new Message();
        m.what = 3;
        Bundle b = new Bundle();
        b.putString("txt", txt);
        m.setData(b);
        handler.sendMessage(m);
    }


    /**
     * Inner class, so it reads and writes the fragment's recording and remainingMillis fields
     * directly.
     */
    class RecordCountdown extends CountDownTimer {
        public RecordCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // When the hold has ended, the timer cancels itself. The current tick still updates
            // remainingMillis and the text once more.
            if (!recording) {
                cancel();
            }

            remainingMillis = millisUntilFinished;
            // Whole seconds are shown by integer division: 25400 ms remaining displays as 25.
            String text = String.format(SkinHelper.lookupString("alexa_Listening_____seconds_remaining"), millisUntilFinished / 1000);
            sendStatusText(text);
        }

        @Override
        public void onFinish() {
            // A full 30 s hold reports success when the timer runs out, without waiting for
            // release.
            if (recording) {
                sendStatusText(SkinHelper.lookupString("alexa_Send_success"));
            }

            // The reset is posted to the main looper so its view and timer changes happen on the
            // UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resetAfterTimeout();
                }
            });
        }
    }

    /**
     * Ends a left-button recording after the 30 s limit with the same steps as a normal release.
     * There is no short-hold check, because a timeout always means a full-length recording.
     */
    private void resetAfterTimeout() {
        recording = false;
        resetRecordState();
        clearItemStatus();

        handler.sendEmptyMessage(1);

        sendVolume(0);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        intercomManager.setRecording(recording);
        intercomManager.stopRecording();
        idle = true;
        sentAudio = false;

        try {
            if (intercomSender != null) {
                // As on release, finishSend runs off the main thread, and the status line clears 1
                // s later.
                new Thread() {
                    @Override
                    public void run() {
                        intercomSender.finishSend();
                    }
                }.start();
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendStatusText("");
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds deviceList in place with exactly one selected target made from the passed device's
     * IP, name and uuid. With no device the list ends up empty, so presses are ignored.
     */
    private void buildDeviceList() {
        if (dataInfo != null) {
            if (deviceList == null) {
                deviceList = new ArrayList<>();
            }

            List<IntercomDevice> list = new ArrayList<>();
            DeviceItem deviceItem = dataInfo.deviceItem;

            if (deviceItem != null) {
                IntercomDevice intercomDevice = new IntercomDevice(deviceItem.IP);
                intercomDevice.name = deviceItem.Name;
                intercomDevice.uuid = deviceItem.uuid;
                intercomDevice.selected = true;
                list.add(intercomDevice);
            }

            // The existing list object is cleared and refilled, so the sender's setDevices on the
            // next press sees the new contents.
            if (deviceList != null) {
                deviceList.clear();
                deviceList.addAll(list);
            }
        }
    }

    /**
     * True when at least one entry is marked selected; a null or empty list returns false.
     */
    private boolean hasSelectedDevice() {
        if (deviceList != null && deviceList.size() > 0) {
            int size = deviceList.size();

            for (int i = 0; i < size; i++) {
                if (deviceList.get(i).selected) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Unregisters from EventBus and drops every pending handler message and runnable. Queued
     * status clears and volume updates from before the pause are discarded.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Registration is paired with onPause, so status events are received only while the fragment
     * is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so it can change animView directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaStatusMessage(AlexaStatusEvent event) {
        AppLog.logger.log("AMAZON-ALEXA", event.getStatus());

        if (getActivity() != null && dataInfo != null && dataInfo.deviceItem != null) {
            // Only events for this fragment's device uuid are handled; other status strings fall
            // through and change nothing.
            if (dataInfo.deviceItem.uuid.equals(event.uuid)) {
                if (event.getStatus().equals("AXX+VIS+TTS")) {
                    startAnim();
                } else if (event.getStatus().equals("AXX+VIS+IDL")) {
                    stopAnim();
                } else if (event.getStatus().equals("AXX+VIS+THK")) {
                    onThinkingState();
                } else if (event.getStatus().equals("AXX+VIS+LSN")) {
                    stopListening();
                }
            }
        }
    }

    /**
     * Pulses animView in cyan: alpha goes from 0 to 1 in 500 ms and back, repeating until cleared,
     * so each full pulse lasts 1 s.
     */
    private void startAnim() {
        animView.setBackgroundColor(Color.CYAN);

        // A new animation is started each time, replacing any animation already running on the
        // view.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f) ;
        anim.setDuration(500);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        animView.startAnimation(anim);
    }

    /**
     * Clears both the color and the animation, so the view becomes invisible again.
     */
    private void stopAnim() {
        animView.setBackgroundColor(Color.TRANSPARENT);
        animView.clearAnimation();
    }

    private void onThinkingState() {
    }

    /**
     * Makes the same view changes as stopAnim, so a listening status ends the pulse.
     */
    private void stopListening() {
        animView.setBackgroundColor(Color.TRANSPARENT);
        animView.clearAnimation();
    }
}

/*
 * Drives the last step of direct linking: building the view hides navigation, starts a spinner and
 * at once sends the chosen access point and the activity's currentSsid to the temporary device
 * through ApcliConfigAction. On success it waits three seconds, releases device resources and
 * starts a ConnectTask that reports back when the phone and the device meet on the router's
 * network. That success stores the password and device on LinkDeviceAddActivity, sets its static
 * ready flag and shows the success step, while failures show the failed step. Callbacks go through
 * a main-looper handler or runOnUiThread, so showStep runs on the UI thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.ConnectTask;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiConnector.ConnectionListener;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.ThemeColors;

import java.util.Timer;

public class FragDirectAlmostDone extends FragEasyLinkBackBase {

    private View rootView = null;
    RelativeLayout hintLayout;
    ImageView iconView;
    private TextView labelText;
    private TextView connectTipText;
    ImageView loadingView;

    private WifiConnector wifiHelper4;

    private PasswordStore apHelper;
    /**
     * Captured in onCreateView so the failure callback can reach the UI thread even if getActivity
     * later returns null.
     */
    private Activity activity;

    private Timer timer;

    Resources resources = WAApplication.instance.getResources();
    /**
     * Bound to the main looper, so runnables posted from network callbacks run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    private ConnectionListener connectSelfListener = new ConnectionListener() {
        @Override
        public void onConnectFailed(DeviceItem item) {
            LinkDeviceAddActivity.ready = false;
            if (getActivity() != null) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
            }
        }

        @Override
        public void onConnected(DeviceItem item) {
            if (getActivity() != null) {
                AppLogger.log("DIRECT-LINK", "FragDirectAlmostDone  connectSelfHandler  connected: " + item.ssidName);
                LinkDeviceAddActivity.ready = false;
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
            }
        }

        @Override
        public void onConnectRejected(DeviceItem item) {
            AppLogger.log("DIRECT-LINK", "FragDirectAlmostDone  connectSelfHandler  connectRejected");
            LinkDeviceAddActivity.ready = false;
            if (getActivity() != null) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wifiHelper4 = new WifiConnector(getActivity());
        apHelper = new PasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reused across view recreation, but each onCreateView still calls initViews, which starts
        // another connection attempt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_almost_done, null);
        }
        activity = getActivity();
        initViews();
        setupListeners();
        updateTexts();

        return rootView;
    }

    public void initViews() {
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.vrelayout_hint);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        labelText = (TextView) rootView.findViewById(R.id.tv_label0);
        connectTipText = (TextView) rootView.findViewById(R.id.connect_tip);
        loadingView = (ImageView) rootView.findViewById(R.id.anim_load);

        // Hides the step's next and previous buttons, so the user cannot navigate through them
        // while the connection runs.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_almost_done").toUpperCase());

        // Starting the spinner also starts the device connection, so this call must come after
        // loadingView is found.
        startLoadingAnimation();

    }

    public void setupListeners() {

    }

    public void updateTexts() {
        // Colors are applied before the texts are set.
        applyThemeColors();
        FontManager.setTextWithStyle(labelText, SkinHelper.lookupString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"), 0);
        FontManager.setTextWithStyle(connectTipText, SkinHelper.lookupString("adddevice_Connecting___"), 0);
    }

    private void applyThemeColors() {
        if (labelText != null) labelText.setTextColor(ThemeColors.labelTextColor);
        if (connectTipText != null) connectTipText.setTextColor(ThemeColors.tipTextColor);
        setStepBackground(rootView, new ColorDrawable(ThemeColors.stepBackgroundColor));
        setTitleColor(rootView, ThemeColors.titleColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.removeCallbacks(idleRunnable);
    }

    private void startLoadingAnimation() {
        // Pivots at 0.5 of the view's own width and height, so the image spins in place around its
        // center.
        RotateAnimation imageViewAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        imageViewAnimation.setRepeatMode(-1);

        // Integer.MAX_VALUE repeats of a 3000 ms turn keep the spinner going for as long as the
        // screen is shown.
        imageViewAnimation.setRepeatCount(Integer.MAX_VALUE);
        imageViewAnimation.setDuration(3000);

        // Linear interpolation keeps the speed even through each turn, with no slowdown at the
        // 360-degree seam.
        imageViewAnimation.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(imageViewAnimation);
        // Casts getActivity(), so the fragment must be attached to a LinkDeviceAddActivity; the
        // activity's currentSsid is passed as pass_input.
        connectToAp(LinkDeviceAddActivity.selectedModel, ((LinkDeviceAddActivity) getActivity()).currentSsid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    private void connectToAp(final ApInfo apitem, final String pass_input) {
        // The AP's ssid is held as hex and is decoded here for the log line.
        String targetSSID = ByteStringUtils.hexToText(apitem.ssid);
        AppLogger.log("DIRECT-LINK", "FragDirectAlmostDone  connectAp--- deviceName " + WAApplication.instance.tempDevice.Name + ", targetSSID = " + targetSSID);

        // The callbacks may arrive off the UI thread, which is why both of them hop back before
        // touching the UI.
        ApcliConfigAction.connectAp(WAApplication.instance.tempDevice, apitem, pass_input, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                AppLogger.log("DIRECT-LINK", "FragDirectAlmostDone  ApcliConfigAction.connectAp onSuccess");
                // Waits three seconds before moving on to the phone-to-router connection.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.releaseDeviceResources();
                        // The device uuid is passed as the first argument, the speaker that
                        // ConnectTask waits for on the router's network.
                        connectPhoneToRouter(WAApplication.instance.tempDevice.uuid, apitem, pass_input);
                    }
                }, 3000);
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                AppLogger.log("DIRECT-LINK", "FragDirectAlmostDone  ApcliConfigAction.connectAp onFailure");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When failOnApConnectError is false, the failure is only logged and the
                        // spinner keeps running.
                        if (AppConfig.failOnApConnectError) {
                            LinkDeviceAddActivity.ready = false;
                            if (getActivity() != null) {
                                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                            }
                        }
                    }
                });
            }
        });
    }

    private void connectPhoneToRouter(String tagetSSID, final ApInfo apitem, final String passwd) {
        // ConnectTask receives the decoded router SSID, plus the identifier and password forwarded
        // from connectToAp.
        String apitemSSID = ByteStringUtils.hexToText(apitem.ssid);
        AppLogger.log("DIRECT-LINK", "FragDirectAlmostDone  phoneConnectRouter--- apitemSSID = " + apitemSSID);
        ConnectTask.Listener listener = new ConnectTask.Listener() {
            @Override
            public void onConnected(final DeviceItem device) {
                // Delays the success step by one second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log("DIRECT-LINK", "FragDirectAlmostDone  phoneConnectRouter--- onSuccess device = " + device.ssidName);
                        // The instanceof check keeps the casts below from failing if the fragment
                        // is hosted by another activity.
                        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                            ((LinkDeviceAddActivity) getActivity()).setPassword(passwd);
                            ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);

                            // ready is set before showStep, so the success step sees it as true.
                            LinkDeviceAddActivity.ready = true;
                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                            handler.removeCallbacks(this);
                        }

                    }
                }, 1000);

            }

            @Override
            public void onFailed() {
                AppLogger.log("DIRECT-LINK", "FragDirectAlmostDone  phoneConnectRouter--- onFailed");
                // Posted so showStep runs on the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                        }
                    }
                });
            }
        };
        // start launches the task; the listener is its only channel back to this screen.
        ConnectTask c = new ConnectTask(WAApplication.instance, tagetSSID, apitemSSID, passwd, listener);
        c.start();
    }
}

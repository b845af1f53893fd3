/*
 * Shows the connecting page of direct setup: a spinning loader, a hint, and a status line naming
 * the target network, while a background thread watches for the speaker to come online. The thread
 * polls DeviceRegistry every 2.5 seconds for the device held in WAApplication.instance.tempDevice.
 * When that device's netstat reaches 2, it stores the fresh DeviceItem and posts
 * LINK_DIRECT_CONNECT_SUCCESS to the host activity; after about a minute without that, it posts
 * LINK_DIRECT_CONNECT_FAILED. Both results reach the UI through mainHandler. onDestroyView clears
 * the thread's running flag so the loop ends after its current sleep.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.zalsabex.font.FontConfig;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

public class FragDirectResearch_Android_O extends FragDirectLinkBase {
    ImageView statusIcon;
    TextView routerHintView;
    ImageView loadingAnim;

    private View rootView = null;
    private Activity hostActivity;
    private TextView connectingView;
    private TextView speakerStatusView;
    Resources resources = WAApplication.instance.getResources();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated once and reused if the view is recreated on the same instance.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_direct_research_android_o, null);
        }
        hostActivity = getActivity();

        // initViews also starts the spinner and the poll thread, so polling begins before
        // setupViews applies fonts and colors.
        initViews();
        bindListeners();
        setupViews();

        return rootView;
    }

    public void initViews() {
        connectingView = (TextView) rootView.findViewById(R.id.txt_connecting);
        speakerStatusView = (TextView) rootView.findViewById(R.id.txt_label1);
        loadingAnim = (ImageView) rootView.findViewById(R.id.anim_load);
        routerHintView = (TextView) rootView.findViewById(R.id.tv_label0);
        statusIcon = (ImageView) rootView.findViewById(R.id.iv_icon);

        if (routerHintView != null) {
            routerHintView.setText(SkinHelper.lookupString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }

        setNextVisible(rootView, false);
        // Neither navigation button is shown on this page.
        setPrevVisible(rootView, false);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));
        FontManager.setTextWithStyle(connectingView, SkinHelper.lookupString("adddevice_Connecting___"), 0);

        // ssid stays empty when there is no selected model or its hex ssid is blank, and the
        // placeholder is then replaced with an empty string.
        String ssid = "";
        if (LinkDeviceAddActivity.selectedModel != null) {
            if (!StringUtils.isBlank(LinkDeviceAddActivity.selectedModel.ssid)) {
                ssid = ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
            }
        }
        String summary = SkinHelper.lookupString("adddevice_The_speaker_is_connecting_to_network_YYYY_");
        // replace works on literal text, so the ssid is inserted exactly as it is.
        summary = summary.replace("YYYY", ssid);

        FontManager.setTextWithStyle(speakerStatusView, summary, 0);
        startSpinner();
    }

    public void bindListeners() {
    }

    public void setupViews() {
        applyFonts();
        applyColors();
    }

    private void applyFonts() {
        // Applied only when AppConfig.useCustomFont is set; otherwise the layout's fonts stay as
        // they are.
        if (AppConfig.useCustomFont) {
            com.zalsabex.font.FontManager.getInstance()
                    .setFont(routerHintView, FontConfig.getInstance().getFallbackFont());
            com.zalsabex.font.FontManager.getInstance()
                    .setFont(connectingView, FontConfig.getInstance().getFallbackFont());
            com.zalsabex.font.FontManager.getInstance()
                    .setFont(speakerStatusView, FontConfig.getInstance().getFallbackFont());
        }
    }

    private void applyLoadingImage() {
        Drawable setup_app_image = SkinHelper.getDrawableByName(WAApplication.instance, 0, "setup_loading");
        Drawable tied_setup_app_image2 = SkinHelper.tintDrawable(WAApplication.instance, setup_app_image, ThemeColors.tintColor);
        // Nothing is set when the skin supplies no drawable or the view is missing.
        if (tied_setup_app_image2 != null && loadingAnim != null) {
            loadingAnim.setImageDrawable(tied_setup_app_image2);
        }
    }

    private void applyColors() {
        if (connectingView != null) {
            connectingView.setTextColor(ThemeColors.textColor);
        }
        if (speakerStatusView != null) {
            speakerStatusView.setTextColor(ThemeColors.subTextColor);
        }
        applyLoadingImage();
        applyTheme(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    DeviceItem device = null;

    private void startSpinner() {
        // device is kept for the poll thread. With no tempDevice, neither the spinner nor polling
        // starts.
        device = WAApplication.instance.tempDevice;
        if (device != null) {
            // Makes one turn around the view's center every 3000 ms at constant speed, repeated
            // Integer.MAX_VALUE times.
            RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnim.setRepeatMode(Animation.INFINITE);
            rotateAnim.setRepeatCount(Integer.MAX_VALUE);
            rotateAnim.setDuration(3000);
            rotateAnim.setInterpolator(new LinearInterpolator());
            loadingAnim.startAnimation(rotateAnim);
            startStatusThread();//繁忙的网络状态的异步检查&处理
        }
    }

    WifiStatusThread statusThread = null;

    private void startStatusThread() {
        // statusThread is never reset to null, so at most one thread is started per fragment
        // instance, even if the view is recreated.
        if (statusThread == null) {
            statusThread = new WifiStatusThread();
            statusThread.start();
        }
    }

    class WifiStatusThread extends Thread {
        /**
         * Cleared by setRunning from the UI thread, and by the thread itself on success.
         */
        private boolean running = true;

        public void setRunning(boolean b) {
            this.running = b;
        }

        @Override
        public void run() {
            // startTime stays -1 until the first poll, so the minute is measured from the first
            // check rather than from when the thread starts.
            long startTime = -1;
            while (running) {
                try {
                    // An interrupt is only printed, and the loop carries on.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Example: with 2.5 s sleeps, the poll at 60000 ms elapsed still checks the
                // device, while the next one, at about 62500 ms, fails this test and ends the
                // thread with the failure step.
                if (startTime <= 0 || System.currentTimeMillis() - startTime <= 60 * 1000) {

                    String wifiName = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
                    if (startTime < 0) {
                        startTime = System.currentTimeMillis();
                    }
                    AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- connected to wifi: " + wifiName + "  pass " + (System.currentTimeMillis() - startTime) + "ms");

                    // The registry's current DeviceItem for the same uuid is read fresh each
                    // round.
                    DeviceItem tmpDev = DeviceRegistry.getInstance().findDevice(device.uuid);


                    if (tmpDev != null) {
                        int netStat = tmpDev.devStatus.netstat;
                        AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- netstat: " + netStat);
                        if (netStat == 2) {//设备联网成功
                            AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device online success: " + tmpDev.ssidName + " netstat: " + netStat + "   ip:" + tmpDev.IP);

                            // The registry's item becomes both the app's tempDevice and the
                            // activity's selected device; clearing running ends the loop once the
                            // success step has been posted.
                            WAApplication.instance.tempDevice = tmpDev;
                            Activity act = getActivity();
                            if (act instanceof LinkDeviceAddActivity) {
                                ((LinkDeviceAddActivity) act).setSelectedDevice(tmpDev);
                            }
                            running = false;
                            notifyConnectSuccess();
                        } else {
                            AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device online success: " + tmpDev.ssidName + " has not connected to internet");
                        }
                    } else {
                        // A missing device, or any netstat other than 2, just waits for the next
                        // round.
                        AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- device not online, go on...");
                    }
                } else {
                    // The failed step is posted to the main thread through mainHandler.
                    if (getActivity() != null) {
                        AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread---    timeout 60s");
                        AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- finished");
                        // The activity is checked again on the main thread, because the fragment
                        // may detach between posting and running.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (getActivity() instanceof LinkDeviceAddActivity) {
                                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                                }
                            }
                        });
                    }
                    return;
                }
            }
            // Reached only after running turns false, either on success or through onDestroyView;
            // the timeout path returns before this line.
            AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O  WifiStatusThread--- finished");

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.log("DIRECT-LINK", " FragDirectResearch_Android_O onDestroyView");
        // Stopping is cooperative: the thread sees the flag only after its current 2.5 s sleep and
        // may still finish one poll.
        if (statusThread != null) {
            statusThread.setRunning(false);
        }
    }

    /**
     * Bound to the main looper so that posted runnables run on the UI thread. handleMessage has no
     * cases, and the handler is used only through post.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }

        ;
    };

    private void notifyConnectSuccess() {

        Runnable runnable3 = new Runnable() {
            public void run() {
                // ready is set on LinkDeviceAddActivity just before switching to the success step,
                // and only while the fragment is still attached to that activity.
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity.ready = true;
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }

            }
        };
        mainHandler.post(runnable3);
    }


}

/*
 * Shows the waiting screen of the direct-connect setup while a background thread polls the phone's
 * Wi-Fi connection against the network chosen earlier in LinkDeviceAddActivity. initViews fills
 * the texts and, only when the application holds a temporary device, starts a spinning icon and
 * the WifiStatusThread. The thread reads the selected network, the fragment's device and the view
 * fields, and moves every view change onto the main thread through handler. It ends the flow by
 * asking the activity for the success step once the device appears in DeviceRegistry, or for the
 * failure step after a time limit. onDestroyView stops the thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.ThemeColors;

/**
 * Extends the shared easy-link step base, whose helpers set the title, the step background and the
 * visibility of the previous and next controls.
 */
public class FragDirectResearch_Kitsound extends FragEasyLinkBackBase {
    /**
     * Inflated once and kept, so a recreated view reuses the same hierarchy and field lookups find
     * the same widgets.
     */
    private View rootView = null;
    private Activity activity;
    /**
     * Read once from the application instance when the fragment is constructed, so it does not
     * need an attached activity.
     */
    Resources resources = WAApplication.instance.getResources();

    private Button cancelSetupButton;
    private Button retryButton;
    private Button cancelButton;
    private TextView hintText;
    private TextView connectingText;

    /**
     * 请保持用户手机与设备放置到一起
     */

    TextView keepCloseLabel;

    /**
     * 加载动画
     */
    ImageView loadingAnim;
    ImageView icon;

    /**
     * Bound to the main looper; handleMessage adds nothing, and the fragment only uses it to post
     * Runnables from the polling thread onto the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    /**
     * Set from WAApplication.instance.tempDevice in startLoadingAnimation; the polling thread
     * reads its uuid, and that thread is only started when this is non-null.
     */
    DeviceItem device = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from container are not applied; the set-up
        // steps below still run on every call, including with a reused view.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_direct_almost_done_kitsound, null);
        }
        activity = getActivity();
        initViews();
        bindListeners();
        initTheme();
        return rootView;
    }

    public void initViews() {
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        cancelSetupButton = (Button) rootView.findViewById(R.id.cancel_setup);

        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
        loadingAnim = (ImageView) rootView.findViewById(R.id.anim_load);
        icon = (ImageView) rootView.findViewById(R.id.iv_icon);
        keepCloseLabel = (TextView) rootView.findViewById(R.id.tv_label0);
        if (keepCloseLabel != null) {
            keepCloseLabel.setText(SkinHelper.lookupString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }

        // Neither the previous nor the next step control is shown; leaving this screen is done
        // through the three buttons bound in bindListeners.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_CONNECTING"));
        cancelButton.setText(SkinHelper.lookupString(SkinHelper.lookupString("adddevice_Cancel")));
        retryButton.setText(SkinHelper.lookupString("adddevice_Retry"));
        cancelSetupButton.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));
        FontManager.setTextWithStyle(connectingText, SkinHelper.lookupString("adddevice_Connecting___"), 0);
        // The hint is built before polling starts, so it is ready when the thread first reports
        // the phone as off the selected network.
        setHintText();
        startLoadingAnimation();
    }

    private void setHintText() {
        if (hintText != null) {
            String txt_1 = SkinHelper.lookupString("kitsound_can_not_find_your_speaker_please_go_to_your_wifi_setting");
            String txt_2 = LinkDeviceAddActivity.lastLoaderTag;
            String txt_3 = SkinHelper.lookupString("kitousnd_wifi_settings");
            // The format gets three arguments: the activity's lastLoaderTag, the link label and
            // the selected network's SSID decoded from hex (empty when nothing is selected); the
            // retry advice follows after two HTML line breaks, and the whole string is parsed as
            // HTML.
            CharSequence hintTxt = Html.fromHtml(String.format(txt_1,
                    txt_2, txt_3, LinkDeviceAddActivity.selectedModel==null?"": ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid)) + "<br><br>" + resources.getString(R.string.kitsound_or_retry_if_your_have_given_an_incorrect_password));

            // The link is found in the plain text, so HTML tags in the resources do not shift the
            // index. For example, in "Open Wi-Fi settings" with the label "Wi-Fi settings",
            // startIndex is 5 and the span covers 5 to 19.
            int startIndex = hintTxt.toString().indexOf(txt_3);
            // Rebuilding from toString keeps only the characters of the parsed HTML, so any
            // styling it produced is replaced by the single clickable span below.
            SpannableString ss = new SpannableString(hintTxt.toString());
            // A label found at index 0, or not found (-1), gets no span, and the hint then has no
            // link.
            if (startIndex > 0)
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws the label in the theme's link colour with an underline so it reads
                        // as a link.
                        ds.setColor(ThemeColors.linkColor);
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        // Opens the system Wi-Fi settings so the user can join the network the
                        // hint names.
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                }, startIndex, startIndex + txt_3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText.setText(ss);
            // LinkMovementMethod is what delivers taps to the ClickableSpan; the transparent
            // highlight hides the coloured box that would otherwise mark the tapped link.
            hintText.setHighlightColor(Color.TRANSPARENT);
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void bindListeners() {
        cancelSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToSearchOrFinish();

            }
        });

        // Cancel and Retry both take the activity back to device selection; the polling thread
        // keeps running until onDestroyView stops it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });

    }

    public void initTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        if (hintText != null) {
            hintText.setTextColor(ThemeColors.textColor);
        }
        if (connectingText != null) {
            connectingText.setTextColor(ThemeColors.textColor);
        }
        // Background, title colour and button tint all come from the static ThemeColors values, so
        // a change there takes effect the next time a view is created.
        setStepBackground(rootView, new ColorDrawable(ThemeColors.stepBackgroundColor));
        setTitleColor(rootView, ThemeColors.titleColor);
        if (AppConfig.useColorBackground) {
            rootView.setBackgroundColor(ThemeColors.pageBackgroundColor);
        } else {
            rootView.setBackgroundResource(R.drawable.launchflow_launchimage_001_an);
        }
        // Both buttons get the same mutated and tinted drawable instance, so they share its state;
        // it is tinted with a list that switches between the normal and pressed colours.
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        d = SkinHelper.mutateDrawable(d);
        ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        d = SkinHelper.tintDrawableWithList(d, csl);
        cancelButton.setBackground(d);
        retryButton.setBackground(d);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void startLoadingAnimation() {
        // Without a temporary device, neither the spinner nor the polling starts, and the screen
        // stays as initViews left it.
        device = WAApplication.instance.tempDevice;
        if (device != null) {
            // Turns the icon about its own centre, one full turn every 3000 ms at constant speed,
            // repeated.
            RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setRepeatMode(Animation.INFINITE);
            anim.setRepeatCount(Integer.MAX_VALUE);
            anim.setDuration(3000);
            anim.setInterpolator(new LinearInterpolator());
            loadingAnim.startAnimation(anim);
            startStatusThread();
        }
    }

    WifiStatusThread statusThread = null;

    private void startStatusThread() {
        // The null check keeps one polling thread per view; onDestroyView clears the field so the
        // next view starts a new one.
        if (statusThread == null) {
            statusThread = new WifiStatusThread();
            statusThread.start();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound onDestroyView");
        // The flag is only checked between polls, so the thread can still run for up to one 2500
        // ms sleep before it ends.
        if (statusThread != null) {
            statusThread.setRunning(false);
            statusThread = null;
        }
    }


    /**
     * Poll loop: every 2.5 s it compares the connected SSID with the selected one and, while they
     * match, looks for the device in DeviceRegistry by uuid.
     */
    class WifiStatusThread extends Thread {
        /**
         * Cleared by setRunning from onDestroyView and by the thread itself once the device is
         * found.
         */
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {

            // With no selected network the thread ends at once without changing the views.
            ApInfo node = LinkDeviceAddActivity.selectedModel;
            if (node != null) {
                String selectedWifiSsid = ByteStringUtils.hexToText(node.ssid);
                // Stays -1 until the first poll that finds the phone on the selected network; the
                // 60-second limit only counts from that point, so before any match the loop polls
                // until it is stopped.
                long startTime = -1;
                while (running) {
                    try {
                        Thread.sleep(2500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long currentTime0 = System.currentTimeMillis();
                    // The limit is checked before the SSID, so a poll past the deadline fails even
                    // if the device would have been found on it. Example: first match at the 5.0 s
                    // poll, device never online; at the 65.0 s poll about 60 s have passed, and at
                    // 67.5 s the difference is over 60000 ms, so the failure step is shown.
                    if (startTime > 0 && currentTime0 - startTime > 60 * 1000) {
                        if (getActivity() != null) {
                            AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread---    timeout 60s");
                            AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- finished");
                            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                            activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                        }
                        return;
                    }
                    // getSSID reports the name in double quotes, which trimQuotes strips so it can
                    // be compared with the decoded selected SSID.
                    String connectedWifiSsid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
                    if (selectedWifiSsid.equals(connectedWifiSsid)) {
                        if (startTime < 0) {
                            startTime = System.currentTimeMillis();
                        }
                        updateViews(true);
                        AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- connected to wifi: " + connectedWifiSsid + "  pass " + (System.currentTimeMillis() - startTime) + "ms");
                        // device cannot be null here, because the thread is only started after
                        // startLoadingAnimation has checked it.
                        DeviceItem item = DeviceRegistry.getInstance().findDevice(device.uuid);
                        if (item != null) {
                            AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- device online success: " + item.ssidName + "   ip:" + item.IP);
                            // The registry's entry replaces the temporary device, so later steps
                            // use the live item with its IP.
                            WAApplication.instance.tempDevice = item;
                            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                            if (activity != null) activity.setSelectedDevice(item);
                            // Ends the loop after this pass; the success step is then posted to
                            // the main thread.
                            running = false;
                            onConnectSuccess();
                        } else {
                            AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound WifiStatusThread--- device not online, go on...");
                        }
                    } else {
                        AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- not connected to " + selectedWifiSsid);
                        updateViews(false);
                    }
                }
                AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- finished");
            }
        }

        /**
         * Posted through the main-looper handler because views may only be changed on the UI
         * thread. Connected shows the connecting text and Cancel; otherwise the hint, Retry and
         * Cancel setup are shown.
         */
        private void updateViews(final boolean connected) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        connectingText.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.INVISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.INVISIBLE);
                        cancelSetupButton.setVisibility(View.INVISIBLE);
                    } else {
                        connectingText.setVisibility(View.INVISIBLE);
                        hintText.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.INVISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        cancelSetupButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Posted to the main thread; it does nothing once the fragment has no activity or sits in
     * another activity, and otherwise sets the activity's static ready flag before showing the
     * success step.
     */
    private void onConnectSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity.ready = true;
                    LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                    activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });
    }
}

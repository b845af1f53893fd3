/*
 * Runs the "connecting" step of a direct device setup. It sends the chosen access point to the
 * device being set up, then polls the phone's Wi-Fi until the phone is on that network and the
 * device shows up in DeviceRegistry. Control runs from onCreateView to initViews, then
 * startConnecting and connectAp; a successful request starts a WifiStatusThread. That thread posts
 * widget changes and step switches through the main-looper handler until it succeeds, times out or
 * is stopped by onDestroyView. It shares state through LinkDeviceAddActivity.selectedModel and
 * ready, and WAApplication.instance.tempDevice.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.ThemeColors;

public class FragDirectAlmostDone_Kitsound extends FragEasyLinkBackBase {

    /**
     * Inflated only once and kept, so a recreated view reuses the same tree and initViews binds
     * the same widgets again.
     */
    private View rootView = null;

    private Button cancelButton;
    private Button retryButton;
    private Button cancelSetupButton;

    /**
     * Used only for the retry sentence that setupHintText appends to the hint.
     */
    Resources resources = WAApplication.instance.getResources();
    TextView label;
    private TextView hintText;
    private TextView connectingText;
    private Activity activity;

    ImageView loadingImage;
    ImageView iconImage;

    /**
     * Bound to the main looper and adds no message handling of its own; the polling thread posts
     * widget changes and step switches through it so they run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Read from WAApplication.instance.tempDevice in startConnecting; connectAp and the polling
     * thread dereference it and use its uuid, so it must be non-null once connecting starts.
     */
    DeviceItem device = null;

    /**
     * At most one poller per view: connectAp's success callback creates one only while this is
     * null, and onDestroyView clears it.
     */
    WifiStatusThread statusThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_almost_done_kitsound, null);
        }

        // This cached activity is what connectAp's onFailure uses to reach the UI thread.
        activity = getActivity();
        // initViews must run first because setListeners and setupTheme use the buttons it looks
        // up; it also starts connecting, so each onCreateView sends a new connect request.
        initViews();
        setListeners();
        setupTheme();

        return rootView;
    }

    public void initViews() {

        cancelButton = (Button)rootView.findViewById(R.id.btn_cancel);
        retryButton = (Button)rootView.findViewById(R.id.btn_retry);
        cancelSetupButton = (Button)rootView.findViewById(R.id.cancel_setup);
        hintText =  (TextView)rootView.findViewById(R.id.txt_hint);
        connectingText = (TextView)rootView.findViewById(R.id.txt_connecting);
        loadingImage = (ImageView) rootView.findViewById(R.id.anim_load);
        iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);
	    label = (TextView) rootView.findViewById(R.id.tv_label0);
        // The label is optional in the layout, so it is filled only when present.
        if (label!=null)
        {
            label.setText(SkinHelper.lookupString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }

        // Hides the base page's next and previous controls, leaving only this page's own buttons.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);

        setTitleText(rootView, SkinHelper.lookupString("adddevice_CONNECTING"));

        cancelButton.setText(SkinHelper.lookupString(SkinHelper.lookupString("adddevice_Cancel")));

        retryButton.setText(SkinHelper.lookupString("adddevice_Retry"));
        cancelSetupButton.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));
        FontManager.setTextWithStyle(connectingText, SkinHelper.lookupString("adddevice_Connecting___"), Typeface.NORMAL);

        setupHintText();

        // Runs after all texts are set, so the spinner and request start on a fully labelled page.
        startConnecting();
    }

    private void setupHintText() {
        if (hintText != null) {
            // Formatted with three arguments in order: the loader tag, the settings link text and
            // the target network name, which is the empty string when no access point is selected.
            String hintTmpl = SkinHelper.lookupString("kitsound_can_not_find_your_speaker_please_go_to_your_wifi_setting");
            String hintFormat = LinkDeviceAddActivity.lastLoaderTag;
            String hintFormat2 = SkinHelper.lookupString("kitousnd_wifi_settings");
            String ssid = LinkDeviceAddActivity.selectedModel == null ? "" : ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
            hintTmpl = String.format(hintTmpl, hintFormat, hintFormat2, ssid);
            // The "<br><br>" becomes a paragraph break when Html.fromHtml renders the text.
            hintTmpl = hintTmpl + "<br><br>" + resources.getString(R.string.kitsound_or_retry_if_your_have_given_an_incorrect_password);
            CharSequence ss_ = Html.fromHtml(hintTmpl);
            // toString drops any spans fromHtml made, so only the click span below styles the
            // text. For example, with rendered text "Open Wi-Fi settings now" and link text "Wi-Fi
            // settings", start is 5 and the span covers 5 to 19.
            int start = ss_.toString().indexOf(hintFormat2);
            SpannableString ss = new SpannableString(ss_.toString());
            // The link is added only for start above 0; when indexOf returns -1 or 0, the hint is
            // shown as plain text.
            if (start > 0) {
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
	                    super.updateDrawState(ds);
                        // Draws the link in the theme's link color with an underline.
                        ds.setColor(ThemeColors.linkColor);
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        // Opens the system Wi-Fi settings so the user can join the network by
                        // hand.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }, start, start + hintFormat2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            hintText.setText(ss);
            // The transparent highlight hides the press background; LinkMovementMethod is what
            // routes taps to the ClickableSpan.
            hintText.setHighlightColor(Color.TRANSPARENT);
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setListeners() {
        // Leaves the whole setup flow through the base class helper.
        cancelSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                exitToSearchOrFinish();
            }
        });
        // Cancel and retry both return to device selection; they differ only in when updateUi
        // shows them.
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                ((LinkDeviceAddActivity) (getActivity())).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
			}
		});
        retryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                ((LinkDeviceAddActivity) (getActivity())).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
			}
		});
    }

    public void setupTheme() {

        applyThemeColors();
    }

    private void applyThemeColors() {

        if (hintText != null) {
            hintText.setTextColor(ThemeColors.textColor);
        }

        if (connectingText != null) {
            connectingText.setTextColor(ThemeColors.textColor);
        }

        setStepBackground(rootView, new ColorDrawable(ThemeColors.stepBackgroundColor));
        setTitleColor(rootView, ThemeColors.titleColor);

        // A config flag chooses between a flat page color and an image background.
        if (AppConfig.useColorBackground)
        {
            rootView.setBackgroundColor(ThemeColors.pageBackgroundColor);
        } else {
            rootView.setBackgroundResource(R.drawable.launchflow_launchimage_001_an);
        }

        {
            // One tinted drawable with normal and pressed colors is built and set on both cancel
            // and retry; cancel setup keeps its layout background.
            Drawable mDrawable =  SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            ColorStateList cl = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
            mDrawable = SkinHelper.tintDrawableWithList(mDrawable, cl);
            cancelButton.setBackground(mDrawable);
            retryButton.setBackground(mDrawable);
        }

    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    private void startConnecting() {
        // Without a tempDevice nothing starts: no spinner, no request and no poller, and the
        // buttons keep their layout visibility.
        device = WAApplication.instance.tempDevice;
        if (device != null) {
            // Rotates the spinner about its own center, one turn every 3000 ms; the linear
            // interpolator keeps the speed constant.
            RotateAnimation anim = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            anim.setRepeatMode(Animation.INFINITE);
            anim.setRepeatCount(Integer.MAX_VALUE);
            anim.setDuration(3000);
            LinearInterpolator lin = new LinearInterpolator();
            anim.setInterpolator(lin);
            loadingImage.startAnimation(anim);
            // The activity's currentSsid field is passed as the password argument; the cast
            // requires the host to be a LinkDeviceAddActivity.
            connectAp(LinkDeviceAddActivity.selectedModel, ((LinkDeviceAddActivity) getActivity()).currentSsid);
        }
    }

    private void connectAp(final ApInfo apInfo, final String password) {
        // The decoded name is used only for logging here; apInfo must be non-null or this line
        // throws.
        final String ssid = ByteStringUtils.hexToText(apInfo.ssid);
        AppLog.logger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  connectAp--- deviceName " + device.Name + ", tartgetSSID = " + ssid);
        ApcliConfigAction.connectAp(device, apInfo, password, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                AppLog.logger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  ApcliConfigAction.connectAp onSuccess");
                // Keeps a second success report from starting a second poller while the view is
                // alive.
                if (statusThread == null) {
                    statusThread = new WifiStatusThread();
                    statusThread.start();
                }
            }
            
            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                AppLog.logger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  ApcliConfigAction.connectAp onFailure:" + error.getLocalizedMessage());
                // The failure step is changed on the UI thread through the activity cached in
                // onCreateView.
                activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        // The failure step is shown only when the config enables it and the
                        // fragment is still attached; otherwise the page keeps spinning. ready is
                        // reset before switching.
                        if (AppConfig.showDirectConnectFailed && getActivity() != null) {
                            LinkDeviceAddActivity.ready = false;
                            ((LinkDeviceAddActivity) (getActivity())).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                        }
					}
				});
            }
        });
    }

    @Override
    public void onDestroyView() {
	    super.onDestroyView();
        AppLog.logger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound onDestroyView");
        // Stopping only clears the flag: the thread exits at its next loop-condition check, after
        // any sleep it is in. Clearing the field lets a recreated view start a fresh poller.
        if (statusThread != null) {
            statusThread.setRunning(false);
            statusThread = null;
        }
    }

    class WifiStatusThread extends Thread {

        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // Read once; if no access point is selected, the thread ends at once with no polling
            // and no step change.
            ApInfo apInfo = LinkDeviceAddActivity.selectedModel;
            if (apInfo != null) {
                WAApplication.releaseDeviceResources();
                String SSID = ByteStringUtils.hexToText(apInfo.ssid);
                // Holds the time of the first poll that found the phone on the target network; it
                // stays -1 until then, so the timeout clock starts only after that match.
                long endTime = -1;
                try {
                    // This wait plus the one at the top of each loop puts the first check about 5
                    // s after start, then one every 2.5 s.
                    Thread.sleep(1000 * 2 + 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while (running) {
                    try {
                        Thread.sleep(1000 * 2 + 500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //60秒超时
                    if (endTime > 0 && System.currentTimeMillis() - endTime > 60 * 1000) {
                        // Attachment is checked here and again on the main thread, because the
                        // fragment can detach between posting and running.
                        if (getActivity() != null) {
                            AppLog.logger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread---    timeout 60s");
                            AppLog.logger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- finished");
	                        handler.post(new Runnable() {
	                            @Override
	                            public void run() {
	                                if (getActivity() != null) {
	                                    ((LinkDeviceAddActivity) (getActivity())).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
	                                }
	                            }
	                        });
                        }
                        return;
                    }
                    // The current network name, with quotes trimmed, must exactly equal the
                    // decoded target name; the comparison is case-sensitive.
                    String ssid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
                    if (SSID.equals(ssid)) {
                        if (endTime < 0) {
                            endTime = System.currentTimeMillis();
                        }
                        // Each matching poll shows the connecting state, even while the device is
                        // not yet in the registry.
                        updateUi(true);
                        AppLog.logger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- connected to wifi: " + ssid + "  pass " + (System.currentTimeMillis() - endTime) + "ms");
                        // Success needs both conditions: the phone is on the target network and
                        // the registry holds an entry with the device's uuid.
                        DeviceItem dItem = DeviceRegistry.getInstance().findDevice(device.uuid);
                        if (dItem != null) {
                            AppLog.logger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- device online success: " + dItem.ssidName + "   ip:" + dItem.IP);
                            // The registered entry replaces tempDevice and becomes the activity's
                            // selected device, so later steps use it.
                            WAApplication.instance.tempDevice = dItem;
                            Activity currentActivity = getActivity();
                            if (currentActivity != null) {
                                ((LinkDeviceAddActivity) currentActivity).setSelectedDevice(dItem);
                            }
                            // Ends the loop after this pass; the thread then logs and returns.
                            running = false;

                            notifyConnectSuccess();
                        } else {
                            AppLog.logger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound WifiStatusThread--- device not online, go on...");
                        }
                    } else {
                        AppLog.logger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- not connected to " + SSID);
                        // Off the target network, the hint is shown with the retry and cancel
                        // setup buttons.
                        updateUi(false);
                    }
                }
                AppLog.logger.log("DIRECT-LINK", " FragDirectAlmostDone_Kitsound  WifiStatusThread--- finished");
            }
        }

        /**
         * Both branches set the same five widgets, so each call leaves a complete state whatever
         * the previous one was.
         */
        private void updateUi(final boolean success) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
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

    private void notifyConnectSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checks that the host is a LinkDeviceAddActivity and sets ready before switching
                // to the success step.
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity.ready = true;
                    ((LinkDeviceAddActivity) (getActivity())).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });
    }
}

/*
 * Guides the user through joining the speaker's own temporary WiFi network, then finds that
 * speaker and moves the add-device flow on. onCreateView builds the view once: it loads the step
 * texts, binds the settings, help and cancel buttons, and applies fonts and colors. Each onResume
 * updates the panel that refreshGpsState chooses and checks whether the phone is already on the
 * speaker's network. If it is not, SpeakerConnectWatcher polls for it. Once connected, goNext
 * starts SpeakerOnlineWaiter, which waits for the speaker to appear in DeviceRegistry and then
 * either requests its AP list or shows the next step. State is shared through static fields of
 * LinkDeviceAddActivity and through WAApplication.instance.tempDevice.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogInfoManager;
import com.galsaza.action.log.LogUploader;
import com.galsaza.action.log.LogUtils2;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSetup_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragWiFiConnectHelperH5;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class FragDirectEZ3SelectDevice extends FragDirectLinkBase {
    /**
     * Cached inflated view; once set, later onCreateView calls return it unchanged instead of
     * inflating again.
     */
    private View rootView = null;
    TextView labelStep1;
    TextView labelStep2;
    TextView labelStep3;
    TextView labelStep4;
    ImageView ssidHintImage;
    private Button wifiSettingsButton = null;
    private Button cancelButton; // 取消
    private TextView helpTextView;
    private View selectLayout; // 选择连接方式
    private View gpsLayout;  // 开启GPS
    private Button gpsSettingsButton = null;
    private TextView gpsHintView = null; // GPS提示
    Button connHelpButton = null; //连接帮助h5页面

    /**
     * Lets showConnectPrompt skip its toast on the first call and show it on every later call.
     */
    private boolean firstTime = true;

    /**
     * The SpeakerOnlineWaiter last started by goNext; goNext checks it so that two waiters never
     * poll at once.
     */
    private Thread speakerOnlineWaiter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The phone's current WiFi is recorded before the user switches to the speaker network.
        // matchLastAplist later reads lastWifiInfo, and it is only reached when this same flag is
        // set.
        if (config.AppConfig.directLinkWithAplist) {
            // 选择好连接方式后修改last_connect_wifi的值
            LinkDeviceAddActivity.lastWifiInfo = com.galsaza.utils.WifiHelper.getConnectionInfo();
            String wifiSSID1 = WAApplication.trimQuotes(LinkDeviceAddActivity.lastWifiInfo.getSSID());
            AppLogger.log("DIRECT-LINK", getTagName() + "last connect WiFi is: " + wifiSSID1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup run only while rootView is null, so a view that is recreated (for
        // example after back-stack navigation) keeps its texts and listeners. loadEntries must run
        // before bindClickListeners and applyStyle, because both use the views it finds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_select_device, null);
            loadEntries();
            bindClickListeners();
            setupNavButtons(rootView);
            applyStyle();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so returning from the system location or WiFi settings shows the
        // right panel again.
        boolean gpsEnable = refreshGpsState();

        final String currNetwork = WAApplication.trimQuotes(WifiHelper.getConnectionInfo().getSSID());
        AppLogger.log("DIRECT-LINK", getTagName() + " direct link started, currNetwork: " + currNetwork + " API level: " + Build.VERSION.SDK_INT + " gpsEnable: " + gpsEnable);

        // Decision order: an existing connection to the device wins. Otherwise the enabled result
        // from refreshGpsState is needed to go on. With the speaker check flag on, either proceed
        // at once or start polling; with it off, only the prompt is shown. When not enabled, only
        // a log entry is written and the panel set by refreshGpsState stays visible.
        if (WifiHelper.isConnectedToDevice()) {
            onSpeakerConnected();
        } else if (gpsEnable) {
            if (AppConfig.directSpeakerCheckEnabled) {
                if (isConnectedToSpeaker()) {
                    onSpeakerConnected();
                } else {
                    // The watcher polls on a background thread, so onResume returns at once.
                    new SpeakerConnectWatcher().start();
                }
            } else {
                AppLogger.log("DIRECT-LINK", getTagName() + " is not direct speaker");
                showConnectPrompt();
            }
        } else {
            AppLogger.log("DIRECT-LINK", getTagName() + " GPS location is off");
        }
    }

    /**
     * True only when the registry holds exactly one device and its SSID, without quotes, equals
     * the phone's current SSID.
     */
    private boolean isConnectedToSpeaker() {
        List<DeviceItem> deviceItems = DeviceRegistry.getInstance().getAllDevices();
        boolean flag = false;
        // A null or empty registry cannot contain the speaker.
        if (deviceItems == null || deviceItems.size() <= 0) {
            return false;
        }
        // With two or more devices there is no single candidate, so this counts as not connected.
        if (deviceItems.size() > 1) {
            return false;
        }

        DeviceItem deviceItem = deviceItems.get(0);
        String currNetwork = WAApplication.trimQuotes(WifiHelper.getConnectionInfo().getSSID());
        if (WAApplication.trimQuotes(deviceItem.ssidName).equals(currNetwork)) {
            AppLogger.log("DIRECT-LINK", getTagName() + "deviceItem ssidName= " + deviceItem.ssidName);
            flag = true;
        }
        return flag;
    }

    // The first call only clears the flag; later calls show the hint
    private void showConnectPrompt() {
        if (firstTime) {
            firstTime = false;
        } else {
            String hint = SkinHelper.lookupString("adddevice_Please_connect_your_new_") + addDeviceTitle;
            WAApplication.instance.showToast(getActivity(), true, hint);
        }
    }

    /**
     * Builds a fresh tempDevice from the current network: the gateway address becomes its IP, and
     * the SSID becomes its ssidName and Name.
     */
    private void onSpeakerConnected() {
        AppLogger.log("DIRECT-LINK", getTagName() + " is direct speaker");

        WAApplication.instance.tempDevice = new DeviceItem();
        // 保存IP地址
        String ip = WifiInfoUtils.getGatewayAddress(getActivity());
        WAApplication.instance.tempDevice.IP = ip;
        // 保存SSID
        String ssid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo().getSSID());
        WAApplication.instance.tempDevice.ssidName = ssid;
        WAApplication.instance.tempDevice.Name = ssid;
        // lastLoaderTag has to be set before goNext, because SpeakerOnlineWaiter compares registry
        // entries against it.
        LinkDeviceAddActivity.lastLoaderTag = ssid;
        LinkDeviceAddActivity.pendingSsid = ssid;

        goNext();

        String msg = SkinHelper.lookupString("devicelist_Connected_to") + " " + ssid;
        WAApplication.instance.showToast(getActivity(), true, msg);

        if (LinkDeviceAddActivity.fetchFirmwareLog) {
            AppLogger.log("DEVICE-OPRATION", getTagName() + "get firmware log start.");
            // The flag is cleared before uploading, so one request to fetch the firmware log leads
            // to at most one upload even if this method runs again.
            LinkDeviceAddActivity.fetchFirmwareLog = false;

            if (AppConfig.firmwareLogEnabled) {
                uploadFirmwareLog();
            }
        }
    }

    /**
     * Fetches the firmware logs of the speakers, then uploads the network fail log.
     */
    private void uploadFirmwareLog() {
        List<DeviceInfoParam> deviceInfoParamList = LogUtils2.collectDeviceList();
        // Both callbacks go on to uploadNetworkFailLog, so the network-fail log is sent whether or
        // not the firmware download succeeds.
        LogUploader.getInstance().startFirmwareDownload(deviceInfoParamList, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                uploadNetworkFailLog();
            }

            @Override
            public void onFailure(Exception e) {
                uploadNetworkFailLog();
            }
        });
    }

    /**
     * upload APP network fail log
     */
    private void uploadNetworkFailLog() {
        // Spaces are stripped from the app name before it is used as the log's appName; for
        // example "My App" becomes "MyApp".
        String appName = WAApplication.instance.getAppName().replaceAll(" ", "");
        final LogInfoItem logInfoItem = new LogInfoItem();
        logInfoItem.feedback_type = "Direct NetworkFail";
        logInfoItem.appName = appName;
        logInfoItem.subject = "";
        logInfoItem.email = "";
        logInfoItem.desc = "";
        logInfoItem.issueType = "direct_networkFail";
        LogUploader.getInstance().uploadLog(logInfoItem, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                if (null != response) {
                    AppLogger.log("FEEDBACK", getTagName() + "On background uploadLogs onSuccess: " + response.body);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On a failed upload the item is passed to LogInfoManager.saveLogInfo, so it is
                // kept rather than dropped.
                LogInfoManager.getInstance().saveLogInfo(logInfoItem);
                if (null != e) {
                    AppLogger.log("FEEDBACK", getTagName() + "On background uploadLogs onFailure: " + e.getMessage());
                }
            }
        });
    }

    public void loadEntries() {
        labelStep1 = (TextView) rootView.findViewById(R.id.tv_label1);
        labelStep2 = (TextView) rootView.findViewById(R.id.tv_label2);
        labelStep3 = (TextView) rootView.findViewById(R.id.tv_label3);
        labelStep4 = (TextView) rootView.findViewById(R.id.tv_label4);
        ssidHintImage = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);

        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup); // 取消
        helpTextView = (TextView) rootView.findViewById(R.id.txt_help);
        selectLayout = rootView.findViewById(R.id.ll_select);
        gpsLayout = rootView.findViewById(R.id.rl_gps);
        gpsSettingsButton = (Button) rootView.findViewById(R.id.btn_gps);
        gpsHintView = (TextView) rootView.findViewById(R.id.tv_gps_hint);
        connHelpButton = (Button) rootView.findViewById(R.id.btn_conn_help_h5);

        // The connect-help button and its right-side drawable are optional in the layout. The
        // drawable needs explicit bounds (its minimum size) because setCompoundDrawables draws
        // nothing for an unbounded drawable.
        if (null != connHelpButton) {
            connHelpButton.setVisibility(View.VISIBLE);
            Drawable nav_up = SkinHelper.getDrawable("deviceaddflow_directlyconnecttips_help_02");
            if (null != nav_up) {
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                connHelpButton.setCompoundDrawables(null, null, nav_up, null);
            }
        }

        String help = SkinHelper.lookupString("adddevice_Could_not_find_Zentalia_XXXX_");
        // The help link is hidden once a step flow has started; otherwise "Zentalia" in the text
        // is replaced with the device name header.
        if (LinkDeviceAddActivity.stepStarted) {
            helpTextView.setVisibility(View.INVISIBLE);
        } else {
            helpTextView.setVisibility(View.VISIBLE);
            help = help.replaceAll("Zentalia", deviceNameHeader);
            helpTextView.setText(help);
        }
        helpTextView.setTextColor(ThemeColors.highlightText);

        wifiSettingsButton.setText(SkinHelper.lookupString("adddevice_Settings"));
        if (null != cancelButton) {
            cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));
        }
        if (null != gpsSettingsButton) {
            gpsSettingsButton.setText(SkinHelper.lookupString("adddevice_Settings"));
        }
        if (null != gpsHintView) {
            gpsHintView.setText(SkinHelper.lookupString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
        }

        String step1 = SkinHelper.lookupString("adddevice_Now_connect_this_mobile_device_to_a_temporary_wireless_network_created_by_the_speaker");
        // The step numbers are added in code, so the numbered labels read 1, 2, 3 across
        // labelStep2 to labelStep4 while labelStep1 stays an unnumbered lead-in.
        String step2 = "1. " + SkinHelper.lookupString("adddevice_1__Open_your_phone_settings_and_tap_on_Wi_Fi");

        String step3 = "2. " + SkinHelper.lookupString("adddevice_2__Tap_on_______XXX____in_the_list_of_networks");
        String modelName = "";
        // The model name shown in step 3 comes from the selected speaker mode's strContext when a
        // step flow is running and that text is not blank. Otherwise it falls back to the
        // "Device_name_header" string, or to deviceNameHeader when no step flow is running.
        if (LinkDeviceAddActivity.stepStarted) {
            if (LinkDeviceAddActivity.selectedSpeakerMode != null && !StringUtils.isBlank(LinkDeviceAddActivity.selectedSpeakerMode.strContext)) {
                modelName = LinkDeviceAddActivity.selectedSpeakerMode.strContext;
            } else {
                modelName = SkinHelper.lookupString("Device_name_header");
            }
        } else {
            modelName = deviceNameHeader;
        }
        // String.format puts modelName into the looked-up template; indexOf then finds where it
        // landed so that it can be coloured.
        step3 = String.format(step3, modelName);
        int modelNamePos = step3.indexOf(modelName);
        SpannableString span = new SpannableString(step3);
        // No span is added when the name is missing (-1) or sits at position 0.
        if (modelNamePos > 0) {
            // The click handler does nothing: the span only recolours the name with the highlight
            // color and removes the underline.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.highlightText);
                    ds.setUnderlineText(false);
                }
            }, modelNamePos, modelNamePos + modelName.length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String step4 = "3. " + SkinHelper.lookupString("adddevice_3__Return_to_this_App");

        labelStep1.setText(step1);
        labelStep2.setText(step2);
        labelStep3.setText(span);
        // The movement method is needed for a ClickableSpan to take touches. The transparent
        // highlight keeps a tap from showing a selection color.
        labelStep3.setHighlightColor(Color.TRANSPARENT);
        labelStep3.setMovementMethod(LinkMovementMethod.getInstance());
        labelStep4.setText(step4);

        setupSsidHint();

        setTitleText(rootView, SkinHelper.lookupString("adddevice_setup").toUpperCase());

        // Both nav buttons are hidden first. Prev is then shown in every case except when the
        // direct device list is off and the flow came from the link loader.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        if (AppConfig.directDeviceListEnabled) {
            setPrevVisible(rootView, true);
        } else if (LinkDeviceAddActivity.fromLinkLoader) {
            setPrevVisible(rootView, false);
        } else {
            setPrevVisible(rootView, true);
        }
    }

    private void setupSsidHint() {
        ssidHintImage.setImageResource(R.drawable.deviceaddflow_setup_001_legend);
        // Sizes are only known after layout, so the hint label is positioned in a global layout
        // listener. The listener removes itself at the end, so it runs once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = ssidHintImage.getHeight();
                        int width = ssidHintImage.getWidth();
                        Drawable hintDrawable = ssidHintImage.getDrawable();

                        int origHeight = hintDrawable.getIntrinsicHeight();
                        int origWidth = hintDrawable.getIntrinsicWidth();

                        // Offsets scale with the drawable's intrinsic size. With origHeight 410
                        // the top margin is about 100; if the view is 500 high, (500-410)/2 = 45
                        // is added, giving 145. The division is an integer division.
                        float topMarginF = 0.2439f * origHeight;   // 100/410
                        if (height > origHeight) {
                            topMarginF += (height - origHeight) / 2;
                        }
                        // Horizontal offset works the same way: origWidth 413 gives about 44. Any
                        // extra view width is split evenly and half is added, so the label follows
                        // a centred image.
                        float rightMarginF = 0.1065f * origWidth; // 44/413
                        if (width > origWidth) {
                            rightMarginF += (width - origWidth) / 2;
                        }
                        float heightF = 0.4878f * origHeight; // 200/410
                        TextView ssidHint = (TextView) rootView.findViewById(R.id.tvt_ssid_hint);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ssidHint.getLayoutParams();
                        lp.width = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_100);
                        lp.height = (int) heightF;
                        lp.topMargin = (int) topMarginF;
                        lp.rightMargin = (int) rightMarginF;
                        ssidHint.setLayoutParams(lp);

                        // The label shows the device name header followed by "_XXXX", placed over
                        // the network name in the hint image.
                        ssidHint.setText(deviceNameHeader + "_XXXX");
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    public void bindClickListeners() {
        // 点击"Connect Help"时H5页面
        if (null != connHelpButton) {
            connHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragWiFiConnectHelperH5 fwcHelper = new FragWiFiConnectHelperH5();
                    // The help page replaces this fragment in vlink_add_frame; the true argument
                    // is passed to FragmentNavigator.showFragment.
                    FragmentNavigator.showFragment(getActivity(), R.id.vlink_add_frame, fwcHelper, true);
                }
            });
        }
        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        if (null != gpsSettingsButton) {
            gpsSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }

        // During a step flow, cancel pops the back stack; otherwise exitToSearchOrFinish decides
        // where to go.
        if (null != cancelButton) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (LinkDeviceAddActivity.stepStarted) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        exitToSearchOrFinish();
                    }
                }
            });
        }

        if (null != helpTextView) {
            helpTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The help text opens FragDirectSetup_Android_O in the same frame.
                    FragDirectSetup_Android_O FragDirectSetup_Android_O = new FragDirectSetup_Android_O();
                    FragmentNavigator.showFragment(getActivity(), R.id.vlink_add_frame,
                            FragDirectSetup_Android_O, true);
                }
            });
        }

    }

    /**
     * Custom fonts apply only when AppConfig.customFontEnabled is set. Every label gets the
     * regular font and the WiFi settings button gets the bold font; views missing from the layout
     * are skipped.
     */
    private void applyFonts() {
        if (AppConfig.customFontEnabled) {
            if (null != labelStep1) {
                FontManager.getInstance().setFont(labelStep1, FontConfig.getInstance().getRegularFont());
            }
            if (null != labelStep2) {
                FontManager.getInstance().setFont(labelStep2, FontConfig.getInstance().getRegularFont());
            }
            if (null != labelStep3) {
                FontManager.getInstance().setFont(labelStep3, FontConfig.getInstance().getRegularFont());
            }
            if (null != labelStep4) {
                FontManager.getInstance().setFont(labelStep4, FontConfig.getInstance().getRegularFont());
            }
            if (null != gpsHintView) {
                FontManager.getInstance().setFont(gpsHintView, FontConfig.getInstance().getRegularFont());
            }
            if (null != helpTextView) {
                FontManager.getInstance().setFont(helpTextView, FontConfig.getInstance().getRegularFont());
            }
            if (null != wifiSettingsButton) {
                FontManager.getInstance().setFont(wifiSettingsButton, FontConfig.getInstance().getBoldFont());
            }
        }
    }

    public void applyStyle() {
        applyFonts();
        applyColors();
    }

    private void applyColors() {
        setStepBackground(rootView, new ColorDrawable(ThemeColors.pageBackground));
        if (labelStep1 != null)
            labelStep1.setTextColor(ThemeColors.titleText);
        if (labelStep2 != null)
            labelStep2.setTextColor(ThemeColors.contentText);
        if (labelStep3 != null)
            labelStep3.setTextColor(ThemeColors.contentText);
        if (labelStep4 != null)
            labelStep4.setTextColor(ThemeColors.contentText);
        if (null != gpsHintView) {
            gpsHintView.setTextColor(ThemeColors.titleText);
        }

        applyTheme(rootView);

        // The button background is built from btn_background, passed through
        // SkinHelper.mutateDrawable, then tinted with a pressed-state color list made from the
        // normal and pressed theme colors.
        if (wifiSettingsButton != null) {
            wifiSettingsButton.setTextColor(ThemeColors.buttonText);
            Drawable normal = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            int normal_color = ThemeColors.buttonNormal;
            int pressed_color = ThemeColors.buttonPressed;
            Drawable pressed = SkinHelper.tintDrawableWithList(normal, SkinHelper.createPressedColorList(normal_color, pressed_color));
            wifiSettingsButton.setBackground(pressed);
        }
        if (null != gpsSettingsButton) {
            gpsSettingsButton.setTextColor(ThemeColors.buttonText);
            Drawable normal = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            int normal_color = ThemeColors.buttonNormal;
            int pressed_color = ThemeColors.buttonPressed;
            Drawable pressed = SkinHelper.tintDrawableWithList(normal, SkinHelper.createPressedColorList(normal_color, pressed_color));
            gpsSettingsButton.setBackground(pressed);
        }
    }

    //返回按钮处理，根据不同情况返回不同界面
    @Override
    public void goBack() {
        // The base goBack runs first; nothing more happens if the fragment is no longer attached.
        super.goBack();
        if (getActivity() == null)
            return;

        // In AP-list mode, back returns to the device search step when the flow came from the link
        // loader, and otherwise finishes the activity. Without that mode, a running step flow pops
        // the back stack, and the direct device list step is shown when enabled. Otherwise the
        // activity finishes unless the flow came from the link loader, in which case nothing more
        // is done here.
        if (AppConfig.directLinkWithAplist) {
            if (LinkDeviceAddActivity.fromLinkLoader) {
                ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            } else {
                getActivity().finish();
            }
        } else {
            if (LinkDeviceAddActivity.stepStarted) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (AppConfig.directDeviceListEnabled) {
                if (getActivity() != null) {
                    if (getActivity() instanceof LinkDeviceAddActivity) {
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                    }
                }
            } else {
                if (!LinkDeviceAddActivity.fromLinkLoader) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }
    }

    @Override
    public void goNext() {
        super.goNext();
        // Guard against duplicates: a waiter that is still running is left alone and no second one
        // starts.
        if (speakerOnlineWaiter != null && speakerOnlineWaiter.isAlive()) {
            return;
        }
        speakerOnlineWaiter = new SpeakerOnlineWaiter();
        speakerOnlineWaiter.start();
    }

    private void connectToSpeaker() {
        // A loading indicator is shown with a 15000 value passed as its delay argument. The
        // AP-list result then arrives in aplistCallback.
        WAApplication.instance.showLoadingWithDelay(getActivity(), true, SkinHelper.lookupString("adddevice_Loading____"), 15000);
        DeviceCommands.requestDeviceAplist(WAApplication.instance.tempDevice, aplistCallback);
    }

    // Looks for the WiFi the phone was last connected to in the speaker's AP list
    private boolean matchLastAplist(List<ApInfo> aplistList) {
        if (aplistList == null || aplistList.size() == 0) {
            return false;
        }
        for (ApInfo apInfo : aplistList) {
            String apSsid = ByteStringUtils.hexToText(apInfo.ssid);
            // The last SSID is decoded again on each pass. A match compares both names after hex
            // decoding and quote trimming.
            String lastSsid = ByteStringUtils.hexToText(LinkDeviceAddActivity.lastWifiInfo.getSSID());
            // Uses equals: the AP SSID has to be the same as the last SSID. The first match in
            // list order wins and is stored as lastConnectAp.
            if (WAApplication.trimQuotes(lastSsid).equals(WAApplication.trimQuotes(apSsid))) {
                LinkDeviceAddActivity.lastConnectAp = apInfo;
                AppLogger.log("DIRECT-LINK", getTagName() + " getAplist has last connect WiFi: " + lastSsid);
                return true;
            }
        }
        return false;
    }

    DeviceCommands.WifiListCallback aplistCallback = new DeviceCommands.WifiListCallback() {

        @Override
        public void onSuccess(String tag, List<ApInfo> aplistList) {
            boolean last_conn = false;
            AppLogger.log("DIRECT-LINK", getTagName() + " requestDeviceAplist onSuccess aplist size = " + (aplistList == null ? 0 : aplistList.size()));
            last_conn = matchLastAplist(aplistList);
            // Loading is hidden before navigating. A match with the phone's previous WiFi skips
            // straight to password entry; otherwise the user picks from the AP list.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (last_conn) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD);
            } else {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // On failure only the loading indicator is hidden and the error is logged; no step
            // change is made.
            WAApplication.instance.showLoading(getActivity(), false, null);
            AppLogger.log("DIRECT-LINK", getTagName() + " requestDeviceAplist onFailed > 3 " + e.getLocalizedMessage());
        }
    };

    //循环检查speaker的SSID是否匹配
    class SpeakerOnlineWaiter extends Thread {
        boolean finished = false;
        /**
         * Polling budget: 30000 ms in 2000 ms steps. The countdown reaches 0 on the 15th sleep, so
         * the registry is scanned at most 14 times before "adddevice_Fail" is shown.
         */
        int total = 30000;
        int step = 2000;

        @Override
        public void run() {
            super.run();
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
            while (!finished) {
                try {
                    Thread.sleep(step);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                total -= step;
                if (total <= 0) {
                    finished = true;
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String hint = SkinHelper.lookupString("adddevice_Fail");
                    WAApplication.instance.showToast(getActivity(), true, hint);
                    AppLogger.log("DIRECT-LINK", getTagName() + " speaker is not online");
                    break;
                }

                AppLogger.log("DIRECT-LINK", getTagName() + "Current Connect ssidName= " + LinkDeviceAddActivity.lastLoaderTag);
                List<DeviceItem> deviceItems = DeviceRegistry.getInstance().getAllDevices();
                for (DeviceItem deviceItem : deviceItems) {
                    AppLogger.log("DIRECT-LINK", getTagName() + "manager deviceItem ssidName= " + deviceItem.ssidName);
                    // A registry entry whose trimmed SSID equals lastLoaderTag becomes tempDevice,
                    // replacing the placeholder built in onSpeakerConnected.
                    if (WAApplication.trimQuotes(deviceItem.ssidName).equals(LinkDeviceAddActivity.lastLoaderTag)) {
                        WAApplication.instance.tempDevice = deviceItem;
                        // The steps below need the activity, so the thread stops once the fragment
                        // is detached.
                        if (getActivity() == null) {
                            return;
                        }
                        // Gives this worker thread a Looper before the UI calls. quitSafely is
                        // requested before loop(), so loop() handles what is already queued and
                        // then returns instead of blocking.
                        Looper.prepare();
                        WAApplication.instance.showLoading(getActivity(), false, null);

                        if (AppConfig.directLinkWithAplist) {
                            connectToSpeaker();
                        } else {
                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                        finished = true;
                        break;
                    }
                }
            }
        }
    }

    //直连模式
    class SpeakerConnectWatcher extends Thread {
        boolean finished = false;
        /**
         * Budget: 15000 ms in 2000 ms steps. The remaining time goes 13000 down to 1000 over seven
         * checks, and the eighth sleep ends the watch with the connect prompt.
         */
        int total = 15000;
        int step = 2000;

        @Override
        public void run() {
            super.run();
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
            while (!finished) {
                try {
                    Thread.sleep(step);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                total -= step;
                if (total <= 0) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    showConnectPrompt();
                    finished = true;
                    break;
                }

                List<DeviceItem> deviceItems = DeviceRegistry.getInstance().getAllDevices();
                // Seeing more than one device ends the watch early with the prompt, since
                // isConnectedToSpeaker could never succeed then.
                if (null != deviceItems && deviceItems.size() > 1) {
                    showConnectPrompt();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    finished = true;
                    break;
                } else {
                    // check wifi
                    if (isConnectedToSpeaker()) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // Running onSpeakerConnected here also calls goNext, which starts
                        // SpeakerOnlineWaiter from this worker thread.
                        onSpeakerConnected();
                        finished = true;
                        break;
                    }

                }
            }
        }
    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

    private boolean refreshGpsState() {
        // The result of canDrawOverlays alone decides which panel is shown. When true, the select
        // layout and setup title are shown; when false, the GPS panel and the "Turn on GPS" title
        // are shown. onResume uses the same value.
        boolean enabled = canDrawOverlays(getActivity());
        if (enabled) {
            gpsLayout.setVisibility(View.INVISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            String titleText = SkinHelper.lookupString("adddevice_setup").toUpperCase();
            setTitleText(rootView, titleText);
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.INVISIBLE);
            setTitleText(rootView, SkinHelper.lookupString("adddevice_Turn_on_GPS"));
        }
        return enabled;
    }
}

/*
 * Guides the phone onto the speaker's own Wi-Fi network during direct setup, then waits for the
 * speaker to appear before moving on. onCreateView inflates and wires the page once. onResume
 * first checks location settings through refreshGpsState, which switches between the location
 * prompt and the step list, and then checks whether the phone is on the device network. When it
 * is, onResume stores a temporary DeviceItem and the SSID in shared static fields, then calls
 * goNext. goNext starts SpeakerWaitThread, which polls DeviceRegistry for a device with a matching
 * SSID and then moves the activity to the network choice step.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.zalsabex.FontManager;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragDirectWPSPure;
import config.AppConfig;
import config.ThemeColors;

import me.grantland.widget.AutofitTextView;

public class FragDirectSelectDevice_Android_O extends FragDirectLinkBase {

    private View rootView = null;

    View stepNum1View, stepNum2View, stepNum3View;
    TextView label1, label2, label3;
    ImageView ssidHintImage;
    private AutofitTextView wifiSettingsButton = null;
    private Button cancelButton = null;
    private TextView helpText = null;
    private Resources resources;

    // PURE-specific views
    private View selectLayout = null;
    private View gpsLayout = null;
    private Button gpsButton = null;
    private TextView gpsHintText = null;

    /**
     * Lets the first onResume skip the reminder toast. The flag is cleared only on a pass where
     * location is on and the phone is not on the device network, so each later such resume shows
     * the toast.
     */
    private boolean firstResume = true;

    /**
     * Holds the poll thread so that goNext can refuse to start a second one while this one is
     * alive.
     */
    private Thread speakerWaitThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();

        // Inflation and setup happen only once; later calls return the cached rootView unchanged.
        // On that first pass the order matters: setClickListeners and initTheme dereference views
        // that loadEntries looks up.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_direct_select_device_android_o_pure, null);
            loadEntries();
            setClickListeners();
            initTheme();
            initBaseViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The returned flag reports whether location settings pass, not the Wi-Fi state. The call
        // also swaps the visible layout and the title before the network checks below run.
        boolean isWifiEnabled = refreshGpsState();
        AppLog.logger.write("DIRECT-LINK",
                " FragDirectSelectDevice_Android_O  direct link started, currNetwork: "
                        + WAApplication.trimQuotes(WifiHelper
                        .getConnectionInfo2().getSSID()));

        // On the device network, the gateway of that network is taken as the speaker's IP. The
        // SSID, with quotes trimmed, is used as both the ssidName and the Name of the placeholder
        // device.
        if (WifiHelper.isConnectedToDevice()) {
            AppLog.logger.write("DIRECT-LINK",
                    " FragDirectSelectDevice_Android_O  is wiimu wifi");
            WAApplication.instance.tempDevice = new DeviceItem();
            String gateway = WifiInfoUtils
                    .getGatewayAddress(getActivity());
            WAApplication.instance.tempDevice.IP = gateway;
            String ssidName = WAApplication.trimQuotes(WifiHelper
                    .getConnectionInfo2().getSSID());
            WAApplication.instance.tempDevice.ssidName = ssidName;
            WAApplication.instance.tempDevice.Name = ssidName;
            // lastLoaderTag is the value SpeakerWaitThread compares trimmed device SSIDs against,
            // so it must be set before goNext starts the thread.
            LinkDeviceAddActivity.lastLoaderTag = ssidName;
            LinkDeviceAddActivity.pendingSsid = ssidName;
            goNext();
        } else if (isWifiEnabled) {
            AppLog.logger.write("DIRECT-LINK",
                    " FragDirectSelectDevice_Android_O  is not wiimu wifi");
            // The first resume with location on only clears the flag. Returning to the page later
            // without having joined the device network shows a toast made of the looked-up prefix
            // followed by addDeviceTitle.
            if(firstResume) {
                firstResume = false;
            } else {
                String prefix = SkinHelper.lookupString("adddevice_Please_connect_your_new_");
                String msg = prefix + addDeviceTitle;
                WAApplication.instance.showToast(getActivity(), true, msg);
            }
        } else {
            AppLog.logger.write("DIRECT-LINK",
                    " FragDirectSelectDevice_Android_O  is not wiimu wifi");
        }
    }

    /**
     * Looks up every view from rootView and fills in skin strings. Views that may be absent are
     * null-checked before use, but label1–label3, helpText and wifiSettingsButton are used
     * directly.
     */
    public void loadEntries() {
        stepNum1View = rootView.findViewById(R.id.txt_num1);
        stepNum2View = rootView.findViewById(R.id.txt_num2);
        stepNum3View = rootView.findViewById(R.id.txt_num3);
        label1 = (TextView) rootView.findViewById(R.id.txt_lable1);
        label2 = (TextView) rootView.findViewById(R.id.txt_lable2);
        label3 = (TextView) rootView.findViewById(R.id.txt_lable3);
        ssidHintImage = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);
        wifiSettingsButton = (AutofitTextView) rootView
                .findViewById(R.id.btn_dev_wifi_setting);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        helpText = (TextView) rootView.findViewById(R.id.txt_help);

        // PURE-specific views
        selectLayout = rootView.findViewById(R.id.ll_select_pure);
        gpsLayout = rootView.findViewById(R.id.rl_gps_pure);
        gpsButton = (Button) rootView.findViewById(R.id.btn_gps_pure);
        gpsHintText = (TextView) rootView.findViewById(R.id.tv_gps_hint_pure);

        // The help text swaps the "Zentalia_" token for the device header. If the result already
        // holds "xxxxxx", the XXXX placeholder is dropped; otherwise it becomes " xxxxxx", so the
        // suffix appears only once.
        String help = SkinHelper.lookupString(
                "adddevice_Could_not_find_Zentalia_XXXX_").replaceAll(
                "Zentalia_", deviceNameHeader);
        if (help.contains("xxxxxx")) {
            help = help.replaceAll("XXXX", "");
        } else {
            help = help.replaceAll("XXXX", " xxxxxx");
        }
        helpText.setText(help);
        helpText.setTextColor(ThemeColors.accentColor);

        wifiSettingsButton.setText(SkinHelper
                .lookupString("adddevice_Open_Wi_Fi_settings"));
        if (cancelButton != null) {
            cancelButton.setText(SkinHelper
                    .lookupString("adddevice_Cancel_setup"));
        }
        if (gpsButton != null) {
            gpsButton.setText(SkinHelper
                    .lookupString("adddevice_Turn_on_GPS"));
        }
        if (gpsHintText != null) {
            gpsHintText.setText(SkinHelper
                    .lookupString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
        }

        label1.setText(SkinHelper
                .lookupString("adddevice_The_speaker_light_ring_should_be_spinning_orange_to_continue__If_it_is_not__press_and_hold_the_Actio"));

        // The looked-up text is a format string whose placeholder takes deviceNameHeader;
        // setTextWithSpans is then given that same header as the part to mark inside label2.
        String numbered = String.format(
                SkinHelper.lookupString("adddevice_Open_Wi_Fi_settings_on_your_mobile_device_and_connect_to_the_network__n__"),
                deviceNameHeader);
        FontManager
                .setTextWithSpans(label2, numbered, new String[]{deviceNameHeader});
        label3.setText(SkinHelper
                .lookupString("adddevice_Then__come_back_to_this_App_"));

        setTitleText(rootView, SkinHelper
                .lookupString("adddevice_Wi_Fi_setup"));
        // Progress here comes from onResume detecting the device network rather than from a Next
        // button.
        setNextVisible(rootView, false);
        setBackVisible(rootView, false);

        // Back is shown in device list mode, and otherwise unless the flow was entered from the
        // link loader. This matches goBack, which does nothing extra in the link loader case.
        if (AppConfig.directDeviceListEnabled) {
            setBackVisible(rootView, true);
        } else {
            if (LinkDeviceAddActivity.fromLinkLoader) {
                setBackVisible(rootView, false);
            } else {
                setBackVisible(rootView, true);
            }
        }

    }

    public void setClickListeners() {
        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings so the user can join the device network; the
                // check happens in onResume when the user returns.
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(i);
            }
        });

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelSetup();
                }
            });
        }

        // PURE: GPS button opens device location settings
        if (gpsButton != null) {
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }

        // Tapping the help text opens the WPS fragment in the add-device frame, as an alternative
        // route to joining the device network by hand.
        if (helpText != null) {
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragDirectWPSPure frag = new FragDirectWPSPure();
                    FragmentNavigator
                            .showFragment(getActivity(),
                                    R.id.vlink_add_frame,
                                    frag, true);
                }
            });
        }
    }

    public void initTheme() {
        applyTheme();
    }

    /**
     * Applies theme colors and skin images. The step number views first get the accent color, but
     * the setBackground calls at the end replace it with the numbered tip images.
     */
    private void applyTheme() {
        setPageBackground(rootView,
                new ColorDrawable(ThemeColors.pageBackgroundColor));

        label1.setTextColor(ThemeColors.contentTextColor);
        label2.setTextColor(ThemeColors.contentTextColor);

        stepNum1View.setBackgroundColor(ThemeColors.accentColor);
        stepNum2View.setBackgroundColor(ThemeColors.accentColor);

        if (gpsHintText != null) {
            gpsHintText.setTextColor(ThemeColors.contentTextColor);
        }

        applyHeaderTheme(rootView);

        if (wifiSettingsButton != null) {
            wifiSettingsButton.setTextColor(ThemeColors.buttonTextColor);
            // Each button builds its own tinted background, which switches between the normal and
            // pressed theme colors.
            Drawable drawable_btn = WAApplication.instance.getResources()
                    .getDrawable(R.drawable.btn_background);
            drawable_btn = SkinHelper.mutateDrawable(drawable_btn);
            drawable_btn = SkinHelper.tintDrawableWithList(drawable_btn,
                    SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
            wifiSettingsButton.setBackground(drawable_btn);
        }

        if (gpsButton != null) {
            gpsButton.setTextColor(ThemeColors.buttonTextColor);
            Drawable drawable_btn = WAApplication.instance.getResources()
                    .getDrawable(R.drawable.btn_background);
            drawable_btn = SkinHelper.mutateDrawable(drawable_btn);
            drawable_btn = SkinHelper.tintDrawableWithList(drawable_btn,
                    SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
            gpsButton.setBackground(drawable_btn);
        }

        Drawable imageStep1 = SkinHelper
                .getDrawable("directlyconnecttips_001");
        Drawable imageStep2 = SkinHelper
                .getDrawable("directlyconnecttips_002");
        Drawable imageStep3 = SkinHelper
                .getDrawable("directlyconnecttips_003");
        stepNum1View.setBackground(imageStep1);
        stepNum2View.setBackground(imageStep2);
        stepNum3View.setBackground(imageStep3);
    }

    /**
     * After the base handling, returns to the device list step when that list is enabled.
     * Otherwise it closes the activity, unless the flow came from the link loader, in which case
     * nothing more happens.
     */
    @Override
    public void goBack() {

        super.goBack();
        if (AppConfig.directDeviceListEnabled) {
            if (getActivity() != null
                    && getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) getActivity())
                        .showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
            }
        } else {
            if (LinkDeviceAddActivity.fromLinkLoader) {

            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

    }

    @Override
    public void goNext() {

        // The guard stops repeated resumes on the device network from starting parallel poll
        // threads; a thread that has ended is replaced by a new one.
        super.goNext();
        if (speakerWaitThread != null && speakerWaitThread.isAlive()) {
            return;
        }
        speakerWaitThread = new SpeakerWaitThread();
        speakerWaitThread.start();
    }

    /**
     * Reports that this page does not handle the back key itself.
     */
    protected boolean handlesBackKey() {
        return false;
    }

    /**
     * Refresh GPS state and update UI between select layout and GPS layout.
     *
     * @return true if GPS is available and select layout is shown.
     */
    private boolean refreshGpsState() {
        boolean isAvailable = isLocationSettingOk(getActivity());

        if (isAvailable) {
            // INVISIBLE rather than GONE keeps both layouts' space reserved, so swapping them does
            // not move the header or the rest of the page.
            gpsLayout.setVisibility(View.INVISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            String netCfgText = SkinHelper.lookupString("adddevice_setup");
            netCfgText = SkinHelper.lookupString("adddevice_Wi_Fi_setup");
            setTitleText(rootView,
                    netCfgText);
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.INVISIBLE);
            setTitleText(rootView,
                    SkinHelper.lookupString("adddevice_Turn_on_GPS"));
        }
        return isAvailable;
    }

    /**
     * Polls the device list until the speaker joined through its own network shows up,
     * or gives up after the timeout.
     */
    class SpeakerWaitThread extends Thread {

        boolean finished = false;
        /**
         * With 30000 and 2000, each pass sleeps, subtracts and then checks. The registry is
         * therefore scanned 14 times, after 2 s through 28 s, and the fifteenth wake-up at 30 s
         * reports failure without scanning.
         */
        int remainingMs = 30000;
        int pollIntervalMs = 2000;

        @Override
        public void run() {

            super.run();
            // The loading spinner is shown from this worker thread, with getActivity() read at
            // each call.
            WAApplication.instance.showLoading(getActivity(), true,
                    SkinHelper.lookupString("adddevice_Please_wait"));
            while (!finished) {
                try {
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop and the countdown carry on.
                    e.printStackTrace();
                }
                remainingMs -= pollIntervalMs;

                // On timeout the spinner is hidden, a failure toast is shown and the event is
                // logged before the thread ends.
                if (remainingMs <= 0) {
                    finished = true;
                    WAApplication.instance
                            .showLoading(getActivity(), false, null);
                    String failText = SkinHelper
                            .lookupString("adddevice_Fail");
                    WAApplication.instance.showToast(getActivity(), true,
                            failText);
                    AppLog.logger.write("DIRECT-LINK",
                            " FragDirectSelectDevice_Android_O  speaker is not online");
                    return;
                }

                // Scans every known device, comparing its SSID (quotes trimmed) with lastLoaderTag
                // from onResume. The first match replaces the placeholder tempDevice built there.
                for (DeviceItem device : DeviceRegistry
                        .getInstance().getAllDevices()) {
                    if (WAApplication.trimQuotes(device.ssidName).equals(
                            LinkDeviceAddActivity.lastLoaderTag)) {
                        WAApplication.instance.tempDevice = device;
                        // If the fragment is detached, the thread ends here without calling into
                        // the activity.
                        if (getActivity() == null) {
                            return;
                        }

                        // A Looper is prepared on this worker thread before the activity's UI
                        // helpers are called. Because quitSafely is requested before loop, loop
                        // handles the messages already due and then returns instead of blocking
                        // the thread.
                        Looper.prepare();
                        WAApplication.instance.showLoading(getActivity(), false,
                                null);
                        ((LinkDeviceAddActivity) getActivity())
                                .showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                        // Setting finished and breaking ends both the device scan and the outer
                        // polling loop.
                        finished = true;
                        break;
                    }
                }
            }
        }
    }

}

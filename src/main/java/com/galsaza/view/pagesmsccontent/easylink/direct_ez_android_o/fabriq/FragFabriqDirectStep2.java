/*
 * Runs the second step of a direct-connect device setup. The screen asks the user to turn on
 * location and join the device's own Wi-Fi network, and each resume checks whether the phone is
 * now on that network. On a match, the gateway address and trimmed SSID go into a temporary device
 * on the application object and into static fields of the add-device activity. onShow then starts
 * a background thread that polls the device registry for a device with that SSID, moving to step
 * three when one appears or showing a failure toast after about 30 seconds.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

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
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.AppConfig;
import config.ThemeColors;

public class FragFabriqDirectStep2 extends FragDirectLinkBase
{
    /**
     * the root view
     */
    private View rootView = null;

    /**
     * the step's image
     */
    private ImageView stepImage = null;

    /**
     * the wifi settings button
     */
    private Button wifiSettingsButton = null;

    /**
     * the prev button
     */
    private Button prevButton = null;

    /**
     * the title textview
     */
    private TextView titleText = null;

    private Resources res;
    private Button gps_settings;

    private View ll_select, rl_gps;

    /**
     * Suppresses the "please connect" toast on the first resume that has GPS on but the wrong
     * network, so it appears only when the user comes back to this screen still not connected.
     */
    private boolean bSkipFirstTimeWhenGpsOff = true;

    /**
     * Holds the most recently started polling thread so onShow can refuse to start a second one
     * while it is alive.
     */
    private Thread pollingThread = null;

    TextView lab1;
    TextView lab2;
    ImageView vdev_wifi_hint;
    private TextView can;
    private TextView help_txt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        res = WAApplication.instance.getResources();

        // rootView is kept for the fragment's lifetime, so inflation, view lookups and listener
        // binding run only on the first onCreateView and later calls return the same view.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_step2, null);

            loadEntries();

            bindListeners();

            initUi();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // GPS state is refreshed first so the GPS prompt or the selection panel is shown whichever
        // branch follows.
        boolean gpsOn = updateGpsState();
        AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectStep2  direct link started, currNetwork: " + WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID()));

        if (WifiHelper.isConnectedToDevice())
        {
            AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectStep2  is wiimu wifi");

            // A new DeviceItem replaces any earlier temp device; the network's gateway becomes its
            // IP, and the quote-trimmed SSID becomes both its ssidName and Name.
            WAApplication.instance.tempDevice = new DeviceItem();
            String gateWay = WifiInfoUtils.getGatewayAddress(getActivity());

            WAApplication.instance.tempDevice.IP = gateWay;
            String tempName = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
            WAApplication.instance.tempDevice.ssidName = tempName;
            WAApplication.instance.tempDevice.Name = tempName;

            // lastLoaderTag is the value the polling thread compares against each registry
            // device's trimmed ssidName, so it has to be set before onShow starts polling.
            LinkDeviceAddActivity.lastLoaderTag = tempName;
            LinkDeviceAddActivity.pendingSsid = tempName;

            // onShow can be reached on every resume while connected to the device; its alive check
            // keeps this from stacking polling threads.
            onShow();
        }
        else if (gpsOn)
        {
            AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectStep2  is not wiimu wifi");

            // Example: first resume with GPS on and the wrong network clears the flag silently;
            // the user opens Wi-Fi settings, returns still on the wrong network, and this time the
            // toast appears.
            if (bSkipFirstTimeWhenGpsOff) {
                bSkipFirstTimeWhenGpsOff = false;
            }
            else {
                String strUnabletoFind = SkinHelper.lookupString("adddevice_Please_connect_your_new_") + addDeviceTitle;
                WAApplication.instance.showToast(getActivity(), true, strUnabletoFind);
            }
        }
        else {
            // With location off, nothing is done beyond the GPS panel that updateGpsState has
            // already shown.
            AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectStep2  GPS location is off");
        }
    }

    /**
     * load the entries
     */
    public void loadEntries()
    {
        gps_settings = (Button) rootView.findViewById(R.id.btn_gps);
        ll_select = rootView.findViewById(R.id.ll_select);
        rl_gps = rootView.findViewById(R.id.rl_gps);

        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        titleText = (TextView) rootView.findViewById(R.id.vtxt_title);
        stepImage = (ImageView) rootView.findViewById(R.id.vimg1);

        lab1 = (TextView) rootView.findViewById(R.id.txt_lable1);
        lab2 = (TextView) rootView.findViewById(R.id.txt_lable2);
        vdev_wifi_hint = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);

        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        can = (TextView) rootView.findViewById(R.id.vtxt_cancel);
        help_txt = (TextView) rootView.findViewById(R.id.txt_help);

        String lp_kon_3687 = SkinHelper.lookupString("adddevice_Could_not_find_Zentalia_XXXX_");
        // replaceAll takes a regex; "Zentalia" has no special characters, so every literal
        // occurrence is replaced with deviceNameHeader.
        lp_kon_3687 = lp_kon_3687.replaceAll("Zentalia", deviceNameHeader);
        help_txt.setText(lp_kon_3687);

        // gps_settings and help_txt are null-checked here and in bindListeners, while the other
        // views found above are used directly and must exist in the layout.
        if (gps_settings != null) gps_settings.setText(SkinHelper.lookupString("adddevice_Settings"));
        wifiSettingsButton.setText(SkinHelper.lookupString("Settings"));
        can.setText(SkinHelper.lookupString("Cancel Setup"));
        titleText.setText(SkinHelper.lookupString("SETUP"));

        // wifiSettingsHint is used as a format pattern, so its placeholder receives
        // deviceNameHeader.
        String hintWifi = String.format(wifiSettingsHint, deviceNameHeader);
        lab1.setText(hintWifi);
        lab2.setText(SkinHelper.lookupString("adddevice_Then__come_back_to_this_App_"));
        vdev_wifi_hint.setImageDrawable(SkinHelper.getDrawableByName(WAApplication.instance, 0, directConnectHint));

        setTvtitleTvText(rootView, SkinHelper.lookupString("adddevice_setup").toUpperCase());
        // The right button is first hidden, then shown when the config forces it, or otherwise
        // only when the flow did not come from the link loader.
        setPrevButtonVisibility(rootView, false);
        setRightButtonVisibility(rootView, false);

        if (AppConfig.alwaysShowRightButton)
        {
            setRightButtonVisibility(rootView, true);
        }
        else
        {
            if (LinkDeviceAddActivity.fromLinkLoader)
            {
                setRightButtonVisibility(rootView, false);
            } else
            {
                setRightButtonVisibility(rootView, true);
            }
        }
    }

    /**
     * bind listeners
     */
    public void bindListeners()
    {
        if (gps_settings != null) {
            gps_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Opens the system location settings; on return, onResume re-reads GPS state
                    // and updates the panels.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }

        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        wifiSettingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the system Wi-Fi settings so the user can join the device network; coming
                // back triggers onResume, which repeats the connection check.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        can.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelSetup();
            }
        });

        if (help_txt != null) {
            help_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Help pushes the setup fragment into the add-device container.
                    FragFabriqDirectSetup frag = new FragFabriqDirectSetup();
                    FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, true);
                }
            });
        }
    }

    /**
     * initialize the ui
     */
    public void initUi()
    {
        applyStepImage();
    }

    /**
     * apply the step image
     */
    private void applyStepImage()
    {
        Drawable dw = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_2of4");
        // When no drawable is found by that name, the image gets a transparent background instead.
        if (dw != null)
            stepImage.setImageDrawable(dw);
        else
            stepImage.setBackgroundColor(res.getColor(R.color.transparent));

        setHeadBgLine(rootView, new ColorDrawable(ThemeColors.headBgColor));
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onShow() {
        super.onShow();

        // Returns early while a previous polling thread is still running, so repeated resumes
        // start at most one poller at a time.
        if (pollingThread != null && pollingThread.isAlive()) {
            return;
        }

        // poll the device list until the device shows up or the wait time runs out
        Thread deviceAddingThread = new Thread(){

            // Per-thread state: deviceAdded ends the loop, and the 30000 ms budget loses 2000 ms
            // per pass. The registry is checked after sleeps 1 to 14 (budget 28000 down to 2000),
            // and the 15th sleep brings it to 0, which triggers the timeout.
            boolean deviceAdded = false;
            int TimeToWait1 = 30000;
            int SleepTime = 2000;

            @Override
            public void run() {
                super.run();

                // The timeout path and the match path both hide this loading indicator again.
                WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));

                waitLoop:
                while (!deviceAdded) {
                    try
                    {
                        // An InterruptedException is only printed; the countdown still goes on, so
                        // interrupting the thread does not end polling early.
                        Thread.sleep(SleepTime);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    TimeToWait1 = TimeToWait1 - SleepTime;
                    if (TimeToWait1 <= 0)
                    {
                        deviceAdded = true;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        String strUnabletoFind = SkinHelper.lookupString("adddevice_Fail");
                        WAApplication.instance.showToast(getActivity(), true, strUnabletoFind);
                        AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectStep2  speaker is not online");
                        break;
                    }

                    // Each pass scans every registered device; the first whose trimmed ssidName
                    // equals lastLoaderTag is taken as the temp device.
                    for (DeviceItem master : DeviceRegistry.getInstance().getAllDevices())
                    {
                        String name = WAApplication.trimQuotes(master.ssidName);
                        if (name.equals(LinkDeviceAddActivity.lastLoaderTag))
                        {
                            WAApplication.instance.tempDevice = master;

                            // If the fragment is no longer attached, polling stops without
                            // navigating.
                            if (getActivity() == null) {
                                break waitLoop;
                            }

                            // Looper.prepare creates a looper for this worker thread; a thread may
                            // hold only one, and this path runs at most once because the loop ends
                            // right after it.
                            Looper.prepare();
                            WAApplication.instance.showLoading(getActivity(), false, null);

                            FragFabriqDirectStep3 step3 = new FragFabriqDirectStep3();
                            ((LinkDeviceAddActivity) getActivity()).replaceFragment(step3, true);

                            // Looper.loop() blocks this thread until its looper quits, so the
                            // lines after it and the end of the outer loop wait on that; it is
                            // asked to quit once messages already due are handled.
                            Looper.myLooper().quitSafely();
                            Looper.loop();

                            // The inner break leaves only the for loop; setting deviceAdded is
                            // what ends the outer while.
                            deviceAdded = true;
                            break;
                        }
                    }
                }
            }

        };
        // The thread is stored before it starts, so a later onShow already sees it as alive.
        pollingThread = deviceAddingThread;
        deviceAddingThread.start();
    }

    protected boolean handleBack() {
        // Always reports the back press as not handled by this step.
        return false;
    }

    private boolean updateGpsState() {
        boolean gpsOn = isGpsEnabled(getActivity());
        if (gpsOn) {
            // INVISIBLE rather than GONE keeps both panels' layout space, so switching between
            // them does not shift the screen.
            rl_gps.setVisibility(View.INVISIBLE);
            ll_select.setVisibility(View.VISIBLE);
            String str = SkinHelper.lookupString("adddevice_setup").toUpperCase();
            setTvtitleTvText(rootView, str);
        }
        else
        {
            rl_gps.setVisibility(View.VISIBLE);
            ll_select.setVisibility(View.INVISIBLE);
            String strUnabletoFind = SkinHelper.lookupString("adddevice_Turn_on_GPS");
            setTvtitleTvText(rootView, strUnabletoFind);
        }
        // The result drives onResume's choice between the toast branch and the GPS-off branch.
        return gpsOn;
    }
}

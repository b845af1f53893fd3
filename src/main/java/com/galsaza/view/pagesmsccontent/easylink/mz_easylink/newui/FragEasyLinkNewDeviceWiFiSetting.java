/*
 * Guides the user to join the device's own Wi-Fi through the system settings, then detects when
 * they return connected to it. The Settings button opens the system Wi-Fi screen. Each onResume
 * checks WifiHelper.isConnectedToDevice; if it is true, it fills WAApplication.tempDevice and the
 * pending SSID and name in LinkDeviceAddActivity from the current network, and goNext starts a
 * WifiPollThread. The thread checks DeviceRegistry every 2 seconds for a device whose SSID matches
 * pendingSsid. On a match it makes that device tempDevice and moves to the connect-network step;
 * after 30 seconds without a match it shows a timeout toast instead.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import config.AppConfig;
import config.ThemeColors;

import java.util.Iterator;

public class FragEasyLinkNewDeviceWiFiSetting extends FragEasyLinkBackBase {
    private View rootView = null;
    private Button settingsButton = null;
    int[] intValues = null;
    String[] stringNames = null;
    String[] hintTexts = null;
    String[] labelTexts = null;
    private ImageView networkStatusIcon;
    private ImageView iconFirst;
    private ImageView iconSecond;
    private TextView settingHint;
    TextView statusText;
    private TextView cancelText;
    private RelativeLayout contentLayout;
    /**
     * Holds the current poll thread so goNext can tell whether one is still running.
     */
    private Thread wifiPollThread = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting_new, null);
        }

        initView();
        initListener();
        initTheme();
        setNextVisible(rootView, false);
        initHeader(rootView);
        return rootView;
    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

    /**
     * Records the name of the joined Wi-Fi in WAApplication.instance.label before the views are
     * set up; this runs on every onCreateView.
     */
    public void initView() {
        WifiInfo wifiInfo = WifiHelper.getConnectionInfo2();
        String connectedWifi = wifiInfo == null ? null : wifiInfo.getSSID();
        // Android reports the SSID wrapped in double quotes; they are removed before the name is
        // stored as the app label. With no Wi-Fi info or no SSID the label stays as it was.
        connectedWifi = WifiHelper.stripQuotes(connectedWifi);
        if (connectedWifi != null) {
            WAApplication.instance.label = connectedWifi;
        }

        settingsButton = rootView.findViewById(R.id.btn_dev_wifi_setting);
        iconFirst = (ImageView) rootView.findViewById(R.id.img1);
        iconSecond = (ImageView) rootView.findViewById(R.id.img2);
        settingHint = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_2);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
        cancelText = rootView.findViewById(R.id.cancel_all);
        networkStatusIcon = (ImageView) rootView.findViewById(R.id.img_network_status);
        networkStatusIcon.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_002_an);
        statusText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        if (cancelText != null) {
            cancelText.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));
        }
        settingsButton.setText(SkinHelper.lookupString("adddevice_Settings"));

        if (settingHint != null) {
            settingHint.setText(
                    SkinHelper.lookupString("adddevice_Then__come_back_to_this_App_"));
        }


        // The localized instruction has a format slot that is filled with the device-name header
        // string. The result is parsed with Html.fromHtml, so any markup in the string is
        // rendered.
        String tips = String.format(SkinHelper.lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"),
                SkinHelper.lookupString("Device_name_header"));
        statusText.setText(Html.fromHtml(tips));
        setHeaderTitle(rootView, SkinHelper.lookupString("adddevice_Alternate_Way_to_Setup").toUpperCase());
        setBackVisible(rootView, false);
    }

    public void initListener() {
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings; when the user comes back, onResume checks
                // whether the phone is now on the device's network.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        // The cancel link may be missing from the layout, so the listener is attached only when
        // the view exists.
        if (cancelText != null) {
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelSetup();
                }
            });
        }
    }

    public void initTheme() {
        updateTheme();
    }

    private void updateTheme() {
        applyTheme(rootView);
        TextView textView = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        if (textView != null) {
            textView.setTextColor(ThemeColors.contentTextColor);
            String devName = SkinHelper.lookupString("Device_name_header");
            // Sets the same formatted text as initView.
            String tips = String.format(SkinHelper.lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), devName);
            textView.setText(Html.fromHtml(tips));
        }

        if (null != settingHint) {
            settingHint.setTextColor(ThemeColors.contentTextColor);
        }

        // The button background is tinted with a normal/pressed color list when one can be built.
        // It is applied only when the drawable resource itself was found.
        Drawable ds = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable draw1 = SkinHelper.mutateDrawable(ds);
        ColorStateList colors = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        if (colors != null) {
            draw1 = SkinHelper.tintDrawableWithList(draw1, colors);
        }

        if (ds != null && settingsButton != null) {
            settingsButton.setBackground(draw1);
            settingsButton.setTextColor(ThemeColors.buttonTextColor);
        }

        // Both check icons get the same named drawable, looked up separately and tinted with the
        // icon color. An icon stays unchanged when the lookup returns null.
        Drawable dsMask2 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (iconFirst != null && dsMask2 != null) {
            Drawable tintedDrawable = SkinHelper.tintDrawable(WAApplication.instance, dsMask2, ThemeColors.iconTintColor);
            iconFirst.setImageDrawable(tintedDrawable);
        }

        Drawable dsMask3 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (iconSecond != null && dsMask3 != null) {
            Drawable tintedDrawable = SkinHelper.tintDrawable(WAApplication.instance, dsMask3, ThemeColors.iconTintColor);
            iconSecond.setImageDrawable(tintedDrawable);
        }

        if (cancelText != null) {
            cancelText.setTextColor(ThemeColors.subTextColor);
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        // With directLinkBackPopStack set, back returns to the previous fragment on the stack;
        // otherwise the activity jumps to the failed step.
        if (AppConfig.directLinkBackPopStack) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            ((LinkDeviceAddActivity) this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_FAILED);
        }
    }

    @Override
    public void goNext() {
        super.goNext();
        // onResume can call this each time the page is shown again, so a poll that is still alive
        // keeps running and no second thread starts.
        if (wifiPollThread != null && wifiPollThread.isAlive()) {
            return;
        }
        wifiPollThread = new WifiPollThread();
        wifiPollThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the page becomes visible, including the return from the system Wi-Fi
        // settings.
        if (WifiHelper.isConnectedToDevice()) {
            AppLog.AppLogger.log("MUZO-UI", "FragEasyLinkNewDeviceWiFiSetting Device WiFi Setting");
            WAApplication.instance.tempDevice = new DeviceItem();
            // The gateway of the joined network is used as the device address, since at this point
            // the phone is on the device's network.
            String ip = WifiInfoUtils.getGatewayAddress(getActivity());
            WAApplication.instance.tempDevice.IP = ip;

            String wifiName = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
            WAApplication.instance.tempDevice.ssidName = wifiName;
            WAApplication.instance.tempDevice.Name = wifiName;

            // pendingSsid is the value that WifiPollThread compares registry entries against.
            LinkDeviceAddActivity.pendingSsid = wifiName;
            LinkDeviceAddActivity.pendingName = wifiName;
            AppLog.AppLogger.log("MUZO-UI", "FragEasyLinkNewDeviceWiFiSetting direct curr wifi " + wifiName);
            goNext();
        } else {
            setBackVisible(rootView, false);
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    class WifiPollThread extends Thread {
        /**
         * With a 30000 ms budget and 2000 ms steps, the budget reaches 0 after the 15th sleep, so
         * at most 14 registry scans run before the timeout toast.
         */
        int timeoutMillis = 30000;  // 30 seconds
        boolean finished = false;
        int intervalMillis = 2000;  // 2 seconds

        public void run() {
            super.run();
            // The loading view is shown once at the start and hidden either on timeout or on a
            // match.
            WAApplication.instance.showLoading(
                    FragEasyLinkNewDeviceWiFiSetting.this.getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
            while (!finished) {
                // An interrupt is only logged; the countdown still goes down by the full interval.
                try {
                    sleep(intervalMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeoutMillis -= intervalMillis;
                if (timeoutMillis <= 0) {
                    AppLog.AppLogger.log("MUZO-UI", "FragEasyLinkNewDeviceWiFiSetting direct 设备连接失败");
                    finished = true;
                    WAApplication.instance.showLoading(
                            FragEasyLinkNewDeviceWiFiSetting.this.getActivity(), false, null);
                    String m = SkinHelper.lookupString("adddevice_Wi_Fi_Setup_Timeout");
                    WAApplication.instance.showToast(FragEasyLinkNewDeviceWiFiSetting.this.getActivity(), true, m);
                    return;
                }
                // Each pass scans every device in the registry. Quotes are trimmed from each
                // stored SSID so it compares equal to the unquoted pendingSsid.
                Iterator<DeviceItem> it = DeviceRegistry.getInstance().getAllDevices().iterator();
                while (it.hasNext()) {
                    DeviceItem item = it.next();
                    String ssidname = item.ssidName;
                    ssidname = WAApplication.trimQuotes(ssidname);
                    if (ssidname.equals(LinkDeviceAddActivity.pendingSsid)) {
                        WAApplication.instance.tempDevice = item;
                        // If the fragment is no longer attached, the thread ends here without
                        // changing step.
                        if (FragEasyLinkNewDeviceWiFiSetting.this.getActivity() == null)
                            return;
                        // Looper.prepare gives this poll thread its own looper for the UI calls
                        // that follow. quitSafely is requested before loop, so loop handles the
                        // messages already queued and then returns.
                        Looper.prepare();
                        WAApplication.instance.showLoading(FragEasyLinkNewDeviceWiFiSetting.this.getActivity(), false, null);
                        ((LinkDeviceAddActivity) FragEasyLinkNewDeviceWiFiSetting.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                        // Setting finished and breaking ends both the scan and the outer poll loop
                        // after one match.
                        finished = true;
                        break;
                    }
                }
            }
        }
    }
}

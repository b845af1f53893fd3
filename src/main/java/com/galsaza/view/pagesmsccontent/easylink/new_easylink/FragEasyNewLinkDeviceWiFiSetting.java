/*
 * Guides the user to join the device's own Wi-Fi in the phone settings, then waits for the device
 * to appear before moving on. onResume checks the phone's connection. When the phone is on the
 * device network, it builds a fresh tempDevice from the gateway address and SSID and stores that
 * SSID in LinkDeviceAddActivity's static lastLoaderTag and pendingSsid. Next starts
 * WifiWaitThread, which polls the device registry for that SSID. The thread then shows the
 * connect-network step, or reports failure when its time runs out.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyNewLinkDeviceWiFiSetting extends FragEasyNewLinkBackBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bookTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
    }

    private View rootView = null;
    private Button settingsButton = null;
    private TextView wifiStepOneText = null, wifiStepTwoText = null;
    private Typeface bookTypeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused; a reused view is detached from its previous parent before
        // it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_dev_wifi_setting, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        initViews();
        setListeners();
        initData();

        setupButtons(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so coming back from the system Wi-Fi settings updates the
        // buttons right away.
        if (WifiHelper.isConnectedToDevice()) {
            setNextVisible(rootView, true);
            String title = SkinHelper.lookupString("adddevice_NEXT");
            setNextText(rootView, title);
            settingsButton.setVisibility(View.INVISIBLE);
            // A new tempDevice replaces any earlier one. Its IP is the gateway address of the
            // phone's current network.
            WAApplication.instance.tempDevice = new DeviceItem();

            String ipAddress = WifiInfoUtils.getGatewayAddress(getActivity());
            WAApplication.instance.tempDevice.IP = ipAddress;

            // The SSID with quotes trimmed becomes both the name and the ssidName. lastLoaderTag
            // is the value WifiWaitThread later matches against.
            String ssid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
            WAApplication.instance.tempDevice.ssidName = ssid;
            WAApplication.instance.tempDevice.Name = ssid;
            // remember the current ssid
            LinkDeviceAddActivity.lastLoaderTag = ssid;
            LinkDeviceAddActivity.pendingSsid = ssid;
        } else {
            setNextVisibleOrInvisible(rootView, false);
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    private Resources resources = null;

    public void initViews() {
        resources = WAApplication.instance.getResources();
        settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        wifiStepOneText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        wifiStepTwoText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_2);

        settingsButton.setText(SkinHelper.lookupString("adddevice_Settings"));
        // The format string's placeholder is filled with the SSID stored on the selected model.
        String xxx = String.format(SkinHelper.lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), LinkDeviceAddActivity.selectedModel.ssid);
        wifiStepOneText.setText("1. " + xxx);
        wifiStepTwoText.setText("2. " + SkinHelper.lookupString("adddevice_Then__come_back_to_this_App_"));

        String title = SkinHelper.lookupString("adddevice_BACK");
        title = SkinHelper.formatTitle(title);
        setPrevText(rootView, title);
        setNextVisibleOrInvisible(rootView, false);
    }

    public void setListeners() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings through the intent action string.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
    }

    public void initData() {
        setupHeader();
    }

    public void setupHeader() {
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();

        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_DEVICE_CONFIG);
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        // The loading dialog stays up until WifiWaitThread finds the device or gives up.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait") + "...");
        WifiWaitThread thread = new WifiWaitThread();
        thread.start();
    }

    class WifiWaitThread extends Thread {
        boolean done = false;
        /**
         * With 15000 ms and 2000 ms steps, the registry is checked after 2, 4, 6, 8, 10, 12 and 14
         * seconds. The wake-up at 16 seconds leaves timeout at -1000 and reports failure.
         */
        int timeout = 15000;
        int delay = 2000;

        @Override
        public void run() {
            super.run();


            while (!done) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                timeout -= delay;
                if (timeout > 0) {
                    // Any registered device whose trimmed ssidName equals lastLoaderTag becomes
                    // tempDevice and ends the wait.
                    for (DeviceItem item : DeviceRegistry.getInstance().getAllDevices()) {
                        String ssid = WAApplication.trimQuotes(item.ssidName);
                        if (ssid.equals(LinkDeviceAddActivity.lastLoaderTag)) {
                            WAApplication.instance.tempDevice = item;
                            // prepare gives this background thread a Looper. Calling quitSafely
                            // before loop makes loop handle what is already queued and then
                            // return, so the thread can go on to set done.
                            Looper.prepare();
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_SET_CONNECT_NETWORK);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                            done = true;
                            break;
                        }
                    }
                } else {
                    done = true;
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String title = SkinHelper.lookupString("adddevice_Fail");
                    WAApplication.instance.showToast(getActivity(), true, title);
                    break;
                }
            }
        }
    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }
}

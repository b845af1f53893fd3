/*
 * Shows the searching screen of the linking flow: a dot animation, a status hint naming the
 * current network, and buttons to add a device manually or open Wi-Fi settings. A ScanThread
 * started in onResume and stopped in onPause polls once a second. It reads the master device count
 * from DeviceRegistry and hands it to showFoundDevices, which posts the UI update onto
 * animationHandler; the same handler drives the dot cycle on the main thread. Counters inside
 * ScanThread decide when found devices close the activity and when an empty search reveals the
 * buttons. A broadcast receiver, registered from onCreate until onDestroy, switches button
 * visibility on app-defined connected and disconnected actions.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyNewLinkSearchDevices extends FragEasyNewLinkBackBase {
    private ScanThread scanThread;
    private View rootView = null;
    private TextView titleText = null;
    private TextView searchHintText = null;
    private TextView statusText = null;
    private Button wifiSettingsButton;
    private Button addDeviceButton = null;
    private TextView foundDevicesText;
    private Typeface typeface;
    private String searchingText = null;
    AnimationDrawable loadingAnimation = null;
    private ImageView wifiIcon = null;
    private Resources resources = null;
    /**
     * Each message sets the hint to searchingText plus what-many dots and schedules the next value
     * 500 ms later, so once started the cycle runs until onDestroyView removes all messages. For
     * example, what 5 shows five dots and schedules what 0.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int currentWhat = msg.what;
            switch (msg.what) {
                case 0:
                    searchHintText.setText(searchingText);
                    break;
                case 1:
                    searchHintText.setText(searchingText + " .");
                    break;
                case 2:
                    searchHintText.setText(searchingText + " ..");
                    break;
                case 3:
                    searchHintText.setText(searchingText + " ...");
                    break;
                case 4:
                    searchHintText.setText(searchingText + " ....");
                    break;
                case 5:
                    searchHintText.setText(searchingText + " .....");
                    break;
            }
            // cycle through zero to five trailing dots
            int nextWhat = currentWhat + 1;
            if (nextWhat >= 6) {
                nextWhat = 0;
            }
            sendEmptyMessageDelayed(nextWhat, 500);
        }
    };
    /**
     * Guards registerWifiReceiver against registering wifiReceiver twice.
     */
    private boolean receiverRegistered = false;
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent i) {
            // Actions are matched by exact string, so they must stay identical to the ones added
            // in registerWifiReceiver.
            final String action = i.getAction();
            if (action.equals("wifi  connected")) {
                onWifiConnectionChanged(true);
                setButtonsVisible(true);
            } else if (action.equals("wifi disconnected")) {
                setButtonsVisible(false);
                if (wifiSettingsButton != null) {
                    // setButtonsVisible always hides the settings button, so on disconnect it has
                    // to be shown again after that call.
                    wifiSettingsButton.setVisibility(View.VISIBLE);
                }
                onWifiConnectionChanged(false);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
        // Registered in onCreate rather than onResume, so the receiver keeps acting while the
        // fragment is paused and stops only in onDestroy.
        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_add, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        initViews();
        bindListeners();
        refreshBackground();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh ScanThread on each resume, so its found and not-found counters start again at
        // zero whenever the screen returns.
        if (scanThread == null) {
            scanThread = new ScanThread();
            scanThread.start();
        }
        // Both branches hide the add button and the status text; only the disconnected case brings
        // back the settings button.
        if (WifiHelper.isWifiDisconnected()) {
            onWifiConnectionChanged(false);
            setButtonsVisible(false);
            wifiSettingsButton.setVisibility(View.VISIBLE);
        } else {
            onWifiConnectionChanged(true);
            setButtonsVisible(false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // stopScanning only clears the loop flag, so the thread finishes its current sleep and may
        // post one more result. By then scanThread is null, so showFoundDevices skips the counter
        // checks.
        if (scanThread != null) {
            scanThread.stopScanning();
            scanThread = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing all messages stops the dot cycle and any pending showFoundDevices runnables,
        // because both go through this handler.
        if (animationHandler != null)
            animationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        titleText = (TextView) rootView.findViewById(R.id.txt_dev_add_title);
        searchHintText = (TextView) rootView.findViewById(R.id.txt_search_hint);
        statusText = (TextView) rootView.findViewById(R.id.txt_hint_dev_status);
        statusText.setVisibility(View.VISIBLE);
        addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);
        foundDevicesText = (TextView) rootView.findViewById(R.id.txt_search_results);
        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);

        if (null != titleText) {
            String title = SkinHelper.lookupString("title_dev_add");
            titleText.setText(title);
        }

        if (null != addDeviceButton) {
            addDeviceButton.setText(SkinHelper.lookupString("adddevice_Add_Device"));
        }

        wifiSettingsButton.setText(SkinHelper.lookupString("adddevice_Settings"));

        searchingText = SkinHelper.lookupString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
        WifiInfo wifiInfo = WifiHelper.getConnectionInfo2();
        // Starts empty and falls back to empty when getSSID yields null, so String.format below
        // always receives a string.
        String ssid = "";
        if (null != wifiInfo) {
            ssid = wifiInfo.getSSID();
        }
        if (null != ssid) {
            ssid = WAApplication.instance.trimQuotes(ssid);
        } else {
            ssid = "";
        }
        String status = SkinHelper.lookupString("adddevice_Please_make_sure_your_device_is_powered_up");
        String statusString1 = SkinHelper.lookupString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo");
        // The two skin strings are joined with a period and formatted with the trimmed SSID as the
        // only argument, which fills any format specifier in the joined text.
        status = String.format(status + "." + statusString1, ssid);

        statusText.setText(status);
        // The dot cycle starts only if Wi-Fi is connected when the view is built; sending what 0
        // begins the self-rescheduling loop.
        if (!WifiHelper.isWifiDisconnected())
            animationHandler.sendEmptyMessage(0);
        updateStatus();
    }

    public void bindListeners() {
        setupButtons(rootView);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity())
                        .showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD);
            }
        });
        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
            }
        });
    }

    public void refreshBackground() {
        applyBackground();
    }

    private int getDeviceCount() {
        // Only master devices are counted, so other entries in the registry do not count as found.
        return DeviceRegistry.getInstance().getMasterDevices().size();
    }

    private void showFoundDevices(final int deviceCount, final boolean timedOut) {

        // Called from ScanThread, so the view changes are posted to the handler's thread instead
        // of running on the scan thread.
        animationHandler.post(new Runnable() {

            @Override
            public void run() {
                // Picks the plural or singular skin string by count and formats it with the count,
                // e.g. 1 selects the "device" string and 3 the "devices" string.
                if (deviceCount > 0) {
                    String foundDevices = SkinHelper.lookupString("adddevice_Found____devices");
                    if (deviceCount == 1) {
                        foundDevices = SkinHelper.lookupString("adddevice_Found____device");
                    }

                    String found = String.format(foundDevices, deviceCount);

                    foundDevicesText.setText(found);
                    foundDevicesText.setVisibility(View.VISIBLE);
                    // close the setup once devices have been seen on a few polls
                    if (scanThread != null && scanThread.hasFoundDevices()) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                    if (timedOut) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                } else {
                    if (null != scanThread) {
                        // show the buttons after several polls without devices
                        if (scanThread.hasTimedOut()) {
                            foundDevicesText.setText("");
                            foundDevicesText.setVisibility(View.INVISIBLE);
                            setButtonsVisible(true);
                        }
                    } else {
                        foundDevicesText.setText("");
                        foundDevicesText.setVisibility(View.INVISIBLE);
                    }

                    if (timedOut) {
                        setButtonsVisible(true);
                    }
                }
            }
        });

    }

    private void setButtonsVisible(boolean show) {
        // Does nothing until all three views exist. The settings button is hidden for either value
        // of show.
        if (addDeviceButton != null && statusText != null && wifiSettingsButton != null) {
            if (show) {
                addDeviceButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
            } else {
                addDeviceButton.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
            }
            wifiSettingsButton.setVisibility(View.INVISIBLE);
        }
    }

    class ScanThread extends Thread {
        private boolean running = true;
        private long lastConnectedTime = 0;
        /**
         * With Long.MAX_VALUE the connected time never reaches the limit in practice, so the loop
         * normally ends through stopScanning.
         */
        private long timeoutMillis = Long.MAX_VALUE;
        private long now = 0;
        /**
         * Both counters are read and incremented from runnables on the handler's thread, not from
         * the scan thread.
         */
        private AtomicInteger foundCounter = new AtomicInteger(0);
        private AtomicInteger notFoundCounter = new AtomicInteger(0);

        @Override
        public void run() {
            super.run();
            scanLoop();
        }

        public void stopScanning() {
            running = false;
        }

        public boolean hasFoundDevices() {
            // getAndAdd returns the value before adding, giving false, false, then true from the
            // third call onward.
            return foundCounter.getAndAdd(1) >= 2;
        }

        public boolean hasTimedOut() {
            return notFoundCounter.getAndAdd(1) >= 5;
        }

        private void scanLoop() {
            lastConnectedTime = System.currentTimeMillis();
            do {
                try {
                    // An interrupt is printed and the loop simply continues with the next poll.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (WifiHelper.isWifiDisconnected()) {
                    // While Wi-Fi is disconnected the start time keeps moving forward, so the
                    // timeout measures only unbroken connected time. Disconnected polls post
                    // nothing and advance no counter.
                    lastConnectedTime = System.currentTimeMillis();
                } else {
                    now = System.currentTimeMillis();
                    // 搜索设备超时退出
                    if (now - lastConnectedTime >= timeoutMillis) {
                        // On timeout, a final result is posted with timedOut true and the loop
                        // ends without waiting for the running flag.
                        final int deviceCount = getDeviceCount();
                        showFoundDevices(deviceCount, true);
                        stopScanning();
                        return;
                    }
                    final int deviceCount = getDeviceCount();
                    showFoundDevices(deviceCount, false);
                }
            } while (running);
        }
    }

    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter intf = new IntentFilter();
            intf.addAction("wifi  connected");
            intf.addAction("wifi disconnected");
            getActivity().registerReceiver(wifiReceiver, intf);
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            // Skipped when registration never happened, because unregistering an unknown receiver
            // throws IllegalArgumentException.
            getActivity().unregisterReceiver(wifiReceiver);
        }

    }

    private void onWifiConnectionChanged(boolean connected) {
    }

    private void updateStatus() {

    }

    public void applyBackground() {
        if (rootView == null) {
            return;
        }
        // Falls back to a plain white background when the current skin has no drawable of that
        // name.
        Drawable d = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_seachdevices_bg");
        if (null != d) {
            rootView.setBackgroundDrawable(d);
        } else {
            rootView.setBackgroundColor(Color.WHITE);
        }
    }
}

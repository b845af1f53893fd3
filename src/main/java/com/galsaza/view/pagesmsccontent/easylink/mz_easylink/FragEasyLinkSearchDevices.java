/*
 * Shows a device-search screen in the add-device flow. A Handler redraws a searching hint with one
 * to six trailing dots every 500 ms. Meanwhile a DeviceSearchThread wakes every second and, while
 * Wi-Fi is up, hands the registry's master-device count to updateSearchResult, which reports it on
 * the Handler's thread. That method closes the activity once devices have been seen on enough
 * ticks, or shows the add-device button after repeated empty ticks, while the BroadcastReceiver
 * and onResume switch between the connected layout and a Wi-Fi settings button. The thread lives
 * from onResume to onPause, the receiver from onCreate to onDestroy, and the dot loop until
 * onDestroyView clears the Handler.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.AppConfig;

import java.util.concurrent.atomic.AtomicInteger;
import android.graphics.Color;

public class FragEasyLinkSearchDevices extends FragDirectLinkBase {
    private View rootView = null;
    private TextView searchHintText = null;
    private TextView statusText = null;
    private Button addDeviceButton = null;
    /**
     * Created in onResume and set to null in onPause. updateSearchResult treats null as a stopped
     * search. Its wait and retry counters live on this object, so they start again from zero after
     * each resume.
     */
    private DeviceSearchThread searchThread;
    private TextView resultsText;
    /**
     * Localized prefix for the animated hint, read in loadEntries before the first dot message is
     * sent.
     */
    private String searchingText = null;
    private TextView noInternetText = null;
    private RelativeLayout contentLayout = null;
    private TextView titleText = null;
    private TextView subtitleText = null;
    private TextView detailText = null;
    private Button wifiSettingButton;
    private ImageView iconImage = null;
    private Button skipButton;
    private Typeface bookTypeface;
    private Typeface boldTypeface;

    /**
     * Self-rescheduling dot animation: msg.what is the current step from 0 to 5, and the hint gets
     * step plus one dots, so a full cycle takes 3 seconds. The same Handler also runs the
     * Runnables posted by updateSearchResult, which moves search results onto its thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            String dots = FragEasyLinkSearchDevices.this.searchingText + " \n";
            switch (what) {
                case 0:
                    FragEasyLinkSearchDevices.this.searchHintText.setText(dots + " .");
                    break;
                case 1:
                    FragEasyLinkSearchDevices.this.searchHintText.setText(dots + " ..");
                    break;
                case 2:
                    FragEasyLinkSearchDevices.this.searchHintText.setText(dots + " ...");
                    break;
                case 3:
                    FragEasyLinkSearchDevices.this.searchHintText.setText(dots + " ....");
                    break;
                case 4:
                    FragEasyLinkSearchDevices.this.searchHintText.setText(dots + " .....");
                    break;
                case 5:
                    FragEasyLinkSearchDevices.this.searchHintText.setText(dots + " ......");
                    break;
            }
            // The next step is carried in the message rather than a field. For example, what 5
            // shows six dots and schedules what 0.
            what++;
            if (what >= 6) {
                what = 0;
            }
            // Every message schedules another, so the loop never stops by itself. Only
            // removeCallbacksAndMessages(null) in onDestroyView ends it.
            sendEmptyMessageDelayed(what, 500);
        }
    };
    private boolean receiverRegistered = false;
    /**
     * Matches the action strings added in registerWifiReceiver exactly, spacing included, so both
     * places must change together.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi  connected")) {
                FragEasyLinkSearchDevices.this.setConnectedState(true);
            } else if (action.equals("wifi disconnected")) {
                FragEasyLinkSearchDevices.this.setConnectedState(false);
                // setConnectedState always hides the settings button, so the button has to be
                // shown after that call. In the other order it would stay hidden.
                if (FragEasyLinkSearchDevices.this.wifiSettingButton != null) {
                    FragEasyLinkSearchDevices.this.wifiSettingButton.setVisibility(View.VISIBLE);
                    FragEasyLinkSearchDevices.this.setStatusVisibility(0);
                }
            }
            if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
                switch (intent.getIntExtra("wifi_state", 0)) {
                    default:
                        return;
                }
            }
        }
    };

    /**
     * Polls once per second until stopSearch is called or the timeout elapses. The two counters
     * are read and bumped only from updateSearchResult, and AtomicInteger makes each
     * read-and-increment one step.
     */
    class DeviceSearchThread extends Thread {
        private AtomicInteger connectedChecks = new AtomicInteger(0);
        private long lastTime = 0;
        private AtomicInteger retryCount = new AtomicInteger(0);
        private boolean running = true;
        private long startTime = 0;
        /**
         * The time Wi-Fi has stayed connected since startTime is compared with this limit.
         * Reaching it sends a final update with finish set and ends the loop.
         */
        private long timeout = Long.MAX_VALUE;

        DeviceSearchThread() {
        }

        /**
         * Only clears the flag. The loop sees it after finishing its current sleep and possible
         * update, so one more updateSearchResult can arrive after onPause.
         */
        public void stopSearch() {
            this.running = false;
        }

        public boolean hasWaitedEnough() {
            boolean ret;
            // getAndAdd returns the value before the increment, so successive calls see 0, 1, 2,
            // and the third call is the first to return true.
            if (this.connectedChecks.getAndAdd(1) >= 2) {
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        }

        public boolean isRetryLimitReached() {
            boolean ret;
            // Same pattern with a threshold of 5: the first five calls return false, and the sixth
            // and later calls return true.
            if (this.retryCount.getAndAdd(1) >= 5) {
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        }

        public void run() {
            super.run();
            searchLoop();
        }

        private void searchLoop() {
            this.startTime = System.currentTimeMillis();
            do {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (WifiHelper.isWifiDisconnected()) {
                    // restart the timeout window while Wi-Fi is down
                    this.startTime = System.currentTimeMillis();
                } else {
                    this.lastTime = System.currentTimeMillis();
                    // For example, if Wi-Fi drops at 10 s and returns at 14 s, the window restarts
                    // from the last disconnected tick, so the earlier 10 s do not count toward the
                    // timeout.
                    if (this.lastTime - this.startTime >= this.timeout) {
                        // Runs on the worker thread. updateSearchResult only posts a Runnable, so
                        // no view is touched from here.
                        FragEasyLinkSearchDevices.this.updateSearchResult(FragEasyLinkSearchDevices.this.getDeviceCount(), true);
                        this.running = false;
                    } else {
                        FragEasyLinkSearchDevices.this.updateSearchResult(FragEasyLinkSearchDevices.this.getDeviceCount(), false);
                    }
                }
            } while (this.running);
        }
    }

    /**
     * The fonts load and the receiver registers before any view exists. The null checks in
     * setConnectedState cover broadcasts that arrive in that gap.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.bookTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
        this.boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Bold.ttf");
        registerWifiReceiver();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_link_add, null);
        }
        // rootView is inflated once without a parent and reused, but these three calls run on
        // every onCreateView. loadEntries must come first because the other two use the views it
        // finds.
        loadEntries();
        setListeners();
        initContent();
        return this.rootView;
    }

    public void onResume() {
        super.onResume();
        // A new thread is created only when none exists, which is always the case after onPause
        // because onPause drops the reference.
        if (this.searchThread == null) {
            this.searchThread = new DeviceSearchThread();
            this.searchThread.start();
        }
        // Both branches hide the add button and status text. Only with Wi-Fi down is the settings
        // button shown, after setConnectedState has hidden it.
        if (WifiHelper.isWifiDisconnected()) {
            setConnectedState(false);
            this.wifiSettingButton.setVisibility(View.VISIBLE);
            setStatusVisibility(0);
            return;
        }
        setConnectedState(false);
    }

    public void onPause() {
        super.onPause();
        // Once the reference is null, pending result Runnables take the branch that just hides the
        // results text.
        if (this.searchThread != null) {
            this.searchThread.stopSearch();
            this.searchThread = null;
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

    public void loadEntries() {
        this.noInternetText = (TextView) this.rootView.findViewById(R.id.txt_hint_dev_no_internet);
        this.searchHintText = (TextView) this.rootView.findViewById(R.id.txt_search_hint);
        this.statusText = (TextView) this.rootView.findViewById(R.id.txt_hint_dev_status);
        this.statusText.setVisibility(View.VISIBLE);
        this.addDeviceButton = (Button) this.rootView.findViewById(R.id.btn_dev_add);
        this.resultsText = (TextView) this.rootView.findViewById(R.id.txt_search_results);
        this.wifiSettingButton = (Button) this.rootView.findViewById(R.id.btn_dev_wifi_setting);
        this.searchingText = SkinHelper.lookupString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
        this.addDeviceButton.setText(SkinHelper.lookupString("adddevice_Add_Device"));
        this.wifiSettingButton.setText(SkinHelper.lookupString("adddevice_Settings"));
        WifiInfo wifiInfo = WifiHelper.getConnectionInfo2();
        // The SSID falls back to an empty string when there is no WifiInfo or when getSSID returns
        // null. Otherwise trimQuotes is applied to the reported name.
        String ssid = "";
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        if (ssid != null) {
            ssid = WAApplication.instance.trimQuotes(ssid);
        } else {
            ssid = "";
        }
        // The two localized strings are joined with a period and used as one format pattern, with
        // the SSID as its only argument.
        this.statusText.setText(String.format(SkinHelper.lookupString("adddevice_Please_make_sure_your_device_is_powered_up") + "." + SkinHelper.lookupString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo"), new Object[]{ssid}));
        this.handler.sendEmptyMessage(0);
        startSearch();
    }

    public void setListeners() {
        setupNavButtons(this.rootView);
        this.addDeviceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Picks the next setup step from AppConfig flags in priority order: WPS, then
                // direct link, then password input. Every branch casts the host activity, so it
                // must be a LinkDeviceAddActivity.
                if (AppConfig.wpsLinkEnabled) {
                    ((LinkDeviceAddActivity) FragEasyLinkSearchDevices.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                } else if (AppConfig.directLinkEnabled) {
                    DeviceItem d = WAApplication.instance.tempDevice;
                    boolean isConnectedToDevice = WifiHelper.isConnectedToDevice();
                    // The choose-network step is taken only when the phone is on the device's
                    // network, tempDevice exists and its netstat is not 2. Otherwise
                    // directDeviceListEnabled selects the device-list or select-device step.
                    if (!isConnectedToDevice || d == null || d.devStatus.netstat == 2) {
                        if (AppConfig.directDeviceListEnabled) {
                            ((LinkDeviceAddActivity) FragEasyLinkSearchDevices.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                        } else {
                            ((LinkDeviceAddActivity) FragEasyLinkSearchDevices.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                        }
                    } else {
                        ((LinkDeviceAddActivity) FragEasyLinkSearchDevices.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                    }
                } else {
                    ((LinkDeviceAddActivity) FragEasyLinkSearchDevices.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }
            }
        });
        this.wifiSettingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragEasyLinkSearchDevices.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
        // The skip listener is attached only when skipButton is non-null, and it finishes the
        // activity only while one is attached.
        if (this.skipButton != null) {
            this.skipButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (FragEasyLinkSearchDevices.this.getActivity() != null) {
                        FragEasyLinkSearchDevices.this.getActivity().finish();
                    }
                }
            });
        }
    }

    public void initContent() {
        loadBackground();
    }

    private void startSearch() {
    }

    /**
     * Counts master devices in the shared DeviceRegistry. It is called from the search thread on
     * each tick.
     */
    private int getDeviceCount() {
        return DeviceRegistry.getInstance().getMasterDevices().size();
    }

    /**
     * Called from the search thread, with all UI work posted to the Handler. When devices are
     * found, it shows the count and finishes the activity on the third such tick or when finish is
     * set. When none are found, the sixth empty tick clears the results and no-internet texts and
     * shows the add button.
     */
    private void updateSearchResult(final int count, final boolean finish) {
        this.handler.post(new Runnable() {
            public void run() {
                if (count > 0) {
                    String foundText = SkinHelper.lookupString("adddevice_Found____devices");
                    // A count of 1 selects the singular pattern; for example, 3 is formatted into
                    // the plural pattern.
                    if (count == 1) {
                        foundText = SkinHelper.lookupString("adddevice_Found____device");
                    }
                    FragEasyLinkSearchDevices.this.resultsText.setText(String.format(foundText, new Object[]{Integer.valueOf(count)}));
                    FragEasyLinkSearchDevices.this.resultsText.setVisibility(View.VISIBLE);
                    // Because && stops at the first false operand, the wait counter advances only
                    // while the thread exists.
                    if (FragEasyLinkSearchDevices.this.searchThread != null && FragEasyLinkSearchDevices.this.searchThread.hasWaitedEnough() && FragEasyLinkSearchDevices.this.getActivity() != null) {
                        FragEasyLinkSearchDevices.this.getActivity().finish();
                    }
                    if (finish && FragEasyLinkSearchDevices.this.getActivity() != null) {
                        FragEasyLinkSearchDevices.this.getActivity().finish();
                        return;
                    }
                    return;
                }
                if (FragEasyLinkSearchDevices.this.searchThread != null) {
                    if (FragEasyLinkSearchDevices.this.searchThread.isRetryLimitReached()) {
                        FragEasyLinkSearchDevices.this.resultsText.setText("");
                        FragEasyLinkSearchDevices.this.resultsText.setVisibility(View.INVISIBLE);
                        FragEasyLinkSearchDevices.this.setConnectedState(true);
                        if (FragEasyLinkSearchDevices.this.noInternetText != null) {
                            FragEasyLinkSearchDevices.this.noInternetText.setText("");
                            FragEasyLinkSearchDevices.this.noInternetText.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    FragEasyLinkSearchDevices.this.resultsText.setText("");
                    FragEasyLinkSearchDevices.this.resultsText.setVisibility(View.INVISIBLE);
                }
                // A final tick with no devices still shows the add button.
                if (finish) {
                    FragEasyLinkSearchDevices.this.setConnectedState(true);
                }
            }
        });
    }

    /**
     * Does nothing until loadEntries has found all three views. Disconnected uses INVISIBLE, so
     * the views keep their space, and the settings button is hidden in both cases.
     */
    private void setConnectedState(boolean connected) {
        if (this.addDeviceButton != null && this.statusText != null && this.wifiSettingButton != null) {
            if (connected) {
                // The ints passed to setStatusVisibility are the values of View.VISIBLE (0) and
                // View.GONE (8).
                setStatusVisibility(0);
                this.addDeviceButton.setVisibility(View.VISIBLE);
                this.statusText.setVisibility(View.VISIBLE);
            } else {
                setStatusVisibility(8);
                this.addDeviceButton.setVisibility(View.INVISIBLE);
                this.statusText.setVisibility(View.INVISIBLE);
            }
            this.wifiSettingButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setStatusVisibility(int viz) {
    }

    public void loadBackground() {
        if (this.rootView != null) {
            Drawable bkgndDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_seachdevices_bg");
            if (bkgndDrawable != null) {
                this.rootView.setBackgroundDrawable(bkgndDrawable);
            } else {
                // White is used when the skin has no background drawable.
                this.rootView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    private void registerWifiReceiver() {
        // The flag stops a second registration of the same receiver. Registration needs an
        // attached activity, which onCreate has.
        if (!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(this.wifiReceiver, filter);
            this.receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        // Unregisters only after a registration, since unregistering an unknown receiver throws
        // IllegalArgumentException.
        if (this.receiverRegistered) {
            getActivity().unregisterReceiver(this.wifiReceiver);
        }
    }
}

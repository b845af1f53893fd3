/*
 * Android fragment that looks for speakers on the phone's current Wi-Fi network and switches the
 * page among three layouts: result, searching and not connected. onResume starts a SearchThread
 * when Wi-Fi is up, and onPause stops it. Once a second the thread counts master devices in
 * DeviceRegistry and posts updateSearchResult through the fragment's Handler, which changes the
 * views on the handler's thread. A broadcast receiver is registered in onCreate and unregistered
 * in onDestroy. It listens for two app-defined actions and flips between the searching and
 * not-connected states. The thread's call counters decide when repeated results close the
 * activity.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.calvato.WifiUtils;
import config.AppConfig;

import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyLinkSearchDevices_Telefunken extends FragEasyLinkBackBase {
    private View rootView = null;
    private TextView searchHintText = null;
    private TextView deviceStatusText = null;
    private Button addDeviceButton = null;
    private TextView searchResultText = null;
    private Button wifiSettingsButton = null;
    private ImageView searchSpinnerImage = null;
    /**
     * Created on the thread that builds the fragment; updateSearchResult posts through it, so view
     * changes run on that thread rather than on SearchThread.
     */
    private Handler handler = new Handler();
    private FragEasyLinkSearchDevices_Telefunken.SearchThread searchThread;
    private String searchingText = null;
    private String notConnectedText = null;
    private boolean receiverRegistered = false;
    /**
     * Listens for app-defined action strings, not system ones; each action must match the string
     * added in registerWifiReceiver exactly, including the double space in the connected action.
     */
    BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("wifi  connected")) {
                FragEasyLinkSearchDevices_Telefunken.this.showSearchingState();
            } else if(action.equals("wifi disconnected")) {
                FragEasyLinkSearchDevices_Telefunken.this.showNotConnectedState();
            }

        }
    };

    public FragEasyLinkSearchDevices_Telefunken() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration uses getActivity(), so the fragment must already be attached when onCreate
        // runs.
        this.registerWifiReceiver();
    }

    public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
        if(this.rootView == null) {
            this.rootView = arg0.inflate(R.layout.frag_link_add, null);
        } else if(this.rootView.getParent() != null) {
            ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
        }

        this.initViews();
        this.setListeners();
        this.initData();
        return this.rootView;
    }

    public void onResume() {
        super.onResume();
        // With Wi-Fi down, no search thread is started; only the not-connected layout is shown.
        if(WifiHelper.isWifiDisconnected()) {
            this.showNotConnectedState();
        } else {
            // Only one thread runs at a time; onPause clears the field, so the next resume starts
            // a new one.
            if(this.searchThread == null) {
                this.searchThread = new FragEasyLinkSearchDevices_Telefunken.SearchThread();
                this.searchThread.start();
            }

            // showResultState restarts the spin only when no animation is set, so starting it here
            // first keeps a single animation.
            this.startSpinAnimation();
            this.showResultState();
        }

    }

    public void onPause() {
        super.onPause();
        if(this.searchThread != null) {
            // stopSearch only sets a flag; the loop notices it after its current one-second sleep
            // and pass.
            this.searchThread.stopSearch();
            this.searchThread = null;
        }

    }

    public void onDestroyView() {
        super.onDestroyView();
        if(this.handler != null) {
            // Drops any queued updateSearchResult runnables so none of them touch views after the
            // view is destroyed.
            this.handler.removeCallbacksAndMessages((Object)null);
        }

    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterWifiReceiver();
    }

    public void initViews() {
        this.searchingText = SkinHelper.lookupString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
        this.notConnectedText = SkinHelper.lookupString("Your device is not connected to any Wi-Fi network. Please check and retry again.");
        this.searchHintText = (TextView)this.rootView.findViewById(R.id.txt_search_hint);
        this.deviceStatusText = (TextView)this.rootView.findViewById(R.id.txt_hint_dev_status);
        this.addDeviceButton = (Button)this.rootView.findViewById(R.id.btn_dev_add);
        this.searchResultText = (TextView)this.rootView.findViewById(R.id.txt_search_results);
        this.wifiSettingsButton = (Button)this.rootView.findViewById(R.id.btn_dev_wifi_setting);
        this.searchSpinnerImage = (ImageView)this.rootView.findViewById(R.id.dev_search_cache);
        this.addDeviceButton.setText(SkinHelper.lookupString("adddevice_Add_Device"));
        this.wifiSettingsButton.setText(SkinHelper.lookupString("adddevice_Wi_Fi_Settings"));
        WifiInfo connectinfo = WifiHelper.getConnectionInfo2();
        // ccSsid becomes an empty string when there is no connection info or the SSID is null;
        // otherwise it is the SSID with quotes trimmed.
        String ccSsid = "";
        if(connectinfo != null) {
            ccSsid = connectinfo.getSSID();
        }

        if(ccSsid != null) {
            ccSsid = WAApplication.trimQuotes(ccSsid);
        } else {
            ccSsid = "";
        }

        String hintFormat = SkinHelper.lookupString("adddevice_Please_make_sure_your_device_is_powered_up") + "." + SkinHelper.lookupString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo");
        // The combined hint text is formatted with the SSID as its only argument.
        String hintText = String.format(hintFormat, new Object[]{ccSsid});
        this.deviceStatusText.setText(hintText);
    }

    private void startSpinAnimation() {
        // Type 1 is Animation.RELATIVE_TO_SELF, so the pivot is the image centre; each turn takes
        // 3 s, and a repeat count of -1 means it repeats forever.
        RotateAnimation ra = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        ra.setDuration(3000L);
        ra.setRepeatCount(-1);
        ra.setInterpolator(new AccelerateDecelerateInterpolator());
        this.searchSpinnerImage.startAnimation(ra);
    }

    public void setListeners() {
        this.addDeviceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // AppConfig.useWps chooses the next wizard step: the WPS step or the password
                // entry step.
                if(AppConfig.useWps) {
                    ((LinkDeviceAddActivity)FragEasyLinkSearchDevices_Telefunken.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                } else {
                    ((LinkDeviceAddActivity)FragEasyLinkSearchDevices_Telefunken.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }

            }
        });
        this.wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                FragEasyLinkSearchDevices_Telefunken.this.startActivity(intent);
            }
        });
    }

    public void initData() {
    }

    private int getDeviceCount() {
        // Counts only master devices, not every registered device.
        return DeviceRegistry.getInstance().getMasterDevices().size();
    }

    /**
     * Called from SearchThread; the posted body runs on the handler's thread.
     */
    private void updateSearchResult(final int cnt_, final boolean isTimeOut) {
        this.handler.post(new Runnable() {
            public void run() {
                boolean wifiEnabled = WifiUtils.isWifiEnabled2(WAApplication.instance.getApplicationContext());
                // Switches to the not connected state only if it is not already showing.
                if(!wifiEnabled && FragEasyLinkSearchDevices_Telefunken.this.wifiSettingsButton != null && FragEasyLinkSearchDevices_Telefunken.this.wifiSettingsButton.getVisibility() != View.VISIBLE) {
                    FragEasyLinkSearchDevices_Telefunken.this.showNotConnectedState();
                }

                if(cnt_ > 0) {
                    String str = SkinHelper.lookupString("adddevice_Found____devices");
                    // Makes the label singular for one device: a text ending in "devices" loses
                    // its final s when cnt_ is 1.
                    if(str.toLowerCase().endsWith("devices") && cnt_ == 1 && str.endsWith("s")) {
                        str = str.substring(0, str.length() - 1);
                    }

                    FragEasyLinkSearchDevices_Telefunken.this.searchResultText.setText(String.format(str, new Object[]{Integer.valueOf(cnt_)}));
                    FragEasyLinkSearchDevices_Telefunken.this.showResultState();
                    // hasReachedRetryLimit increments its counter on every evaluation and returns
                    // true from the third call onward (counts 0 and 1 give false, 2 gives true).
                    // The activity therefore finishes on the third poll that finds devices while
                    // the thread is set.
                    if(FragEasyLinkSearchDevices_Telefunken.this.searchThread != null && FragEasyLinkSearchDevices_Telefunken.this.searchThread.hasReachedRetryLimit() && FragEasyLinkSearchDevices_Telefunken.this.getActivity() != null) {
                        FragEasyLinkSearchDevices_Telefunken.this.getActivity().finish();
                    }

                    // A timed-out poll that still found devices also closes the activity.
                    if(isTimeOut && FragEasyLinkSearchDevices_Telefunken.this.getActivity() != null) {
                        FragEasyLinkSearchDevices_Telefunken.this.getActivity().finish();
                    }
                } else {
                    if(FragEasyLinkSearchDevices_Telefunken.this.searchThread != null) {
                        // hasReachedWifiLimit counts the calls made with no devices found; from
                        // the sixth such call (count 5) each poll switches to the searching
                        // layout.
                        if(FragEasyLinkSearchDevices_Telefunken.this.searchThread.hasReachedWifiLimit()) {
                            FragEasyLinkSearchDevices_Telefunken.this.showSearchingState();
                        }
                    } else {
                        FragEasyLinkSearchDevices_Telefunken.this.showSearchingState();
                    }

                    // A timeout with no devices always falls back to the searching layout.
                    if(isTimeOut) {
                        FragEasyLinkSearchDevices_Telefunken.this.showSearchingState();
                    }
                }

            }
        });
    }

    /**
     * Result layout: spinner and result count visible, Add and Wi-Fi settings buttons hidden.
     */
    private void showResultState() {
        this.wifiSettingsButton.setVisibility(View.INVISIBLE);
        this.searchHintText.setText(this.searchingText);
        this.deviceStatusText.setVisibility(View.INVISIBLE);
        this.addDeviceButton.setVisibility(View.INVISIBLE);
        this.searchResultText.setVisibility(View.VISIBLE);
        if(this.searchSpinnerImage.getAnimation() == null) {
            this.startSpinAnimation();
        }

        this.searchSpinnerImage.setVisibility(View.VISIBLE);
    }

    /**
     * Despite the spinner being stopped, this layout shows the Add button and the device-status
     * hint so the user can continue manually.
     */
    private void showSearchingState() {
        this.wifiSettingsButton.setVisibility(View.INVISIBLE);
        this.searchHintText.setText(this.searchingText);
        this.deviceStatusText.setVisibility(View.VISIBLE);
        this.addDeviceButton.setVisibility(View.VISIBLE);
        this.searchResultText.setText("");
        this.searchResultText.setVisibility(View.INVISIBLE);
        this.searchSpinnerImage.clearAnimation();
        this.searchSpinnerImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Not-connected layout: only the Wi-Fi settings button and the not-connected text remain.
     */
    private void showNotConnectedState() {
        this.wifiSettingsButton.setVisibility(View.VISIBLE);
        this.searchHintText.setText(this.notConnectedText);
        this.deviceStatusText.setVisibility(View.INVISIBLE);
        this.addDeviceButton.setVisibility(View.INVISIBLE);
        this.searchResultText.setText("");
        this.searchResultText.setVisibility(View.INVISIBLE);
        this.searchSpinnerImage.clearAnimation();
        this.searchSpinnerImage.setVisibility(View.INVISIBLE);
    }

    private void registerWifiReceiver() {
        // The flag prevents registering the same receiver twice.
        if(!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            this.getActivity().registerReceiver(this.wifiStateReceiver, filter);
            this.receiverRegistered = true;
        }

    }

    private void unregisterWifiReceiver() {
        if(this.receiverRegistered) {
            this.getActivity().unregisterReceiver(this.wifiStateReceiver);
        }

    }

    class SearchThread extends Thread {
        private boolean running = true;
        private long lastCCWifiTick = 0L;
        /**
         * Long.MAX_VALUE, so the elapsed-time test in pollWifiState is never met, and every update
         * is posted with isTimeOut false.
         */
        private long timeoutMs = 9223372036854775807L;
        private long ccTick = 0L;
        /**
         * Counters advanced only by the limit checks in updateSearchResult.
         */
        private AtomicInteger connAttempts = new AtomicInteger(0);
        private AtomicInteger checkWifiCount = new AtomicInteger(0);

        SearchThread() {
        }

        public void stopSearch() {
            this.running = false;
        }

        public boolean hasReachedRetryLimit() {
            int total = this.connAttempts.getAndAdd(1);
            return total >= 2;
        }

        public boolean hasReachedWifiLimit() {
            int total = this.checkWifiCount.getAndAdd(1);
            return total >= 5;
        }

        public void run() {
            super.run();
            this.pollWifiState();
        }

        private void pollWifiState() {
            // lastCCWifiTick is reset on every disconnected pass, so the elapsed time measures
            // only the current connected stretch.
            this.lastCCWifiTick = System.currentTimeMillis();

            while(true) {
                try {
                    sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // While disconnected, nothing is posted to the UI.
                if(WifiHelper.isWifiDisconnected()) {
                    this.lastCCWifiTick = System.currentTimeMillis();
                } else {
                    this.ccTick = System.currentTimeMillis();
                    if(this.ccTick - this.lastCCWifiTick >= this.timeoutMs) {
                        int execCnt = FragEasyLinkSearchDevices_Telefunken.this.getDeviceCount();
                        FragEasyLinkSearchDevices_Telefunken.this.updateSearchResult(execCnt, true);
                        this.running = false;
                        break;
                    }

                    // Each connected pass posts a fresh device count, about once per second.
                    int execCnt1 = FragEasyLinkSearchDevices_Telefunken.this.getDeviceCount();
                    FragEasyLinkSearchDevices_Telefunken.this.updateSearchResult(execCnt1, false);
                }

                // Checked after each pass, so stopSearch takes effect within about one second.
                if(!this.running) {
                    return;
                }
            }

        }
    }
}

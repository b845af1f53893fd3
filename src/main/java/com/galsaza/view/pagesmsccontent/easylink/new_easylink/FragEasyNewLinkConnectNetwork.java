/*
 * Shows the Wi-Fi networks that the device being added can see, lets the user pick one, sends that
 * network to the device and then waits for the device to come back. refreshApList asks
 * WAApplication.instance.tempDevice for the network it is joined to and for its scan list, then
 * fills the list view. Tapping an entry runs connectDevice and then startConfig, which configures
 * the device and moves the phone between networks using the shared WifiConnector. Finish starts
 * ConnectPollTimer, which searches the device registry for a device with the same ssidName. One
 * main-looper handler carries every delayed step and the refresh-complete message, and several
 * steps clear all of its pending work.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceCommands;
import com.galsaza.adapter.WifiConfigAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.AudioUtils;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.PasswordDialog;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyNewLinkConnectNetwork extends FragEasyNewLinkBackBase {
    /**
     * The only message value the handler handles; it ends a swipe refresh.
     */
    private static final int REFRESH_COMPLETE = 0;

    private ListView deviceListView;
    private View rootView = null;
    private WifiConfigAdapter adapter;
    public RefreshLayout refreshLayout;
    /**
     * True while a swipe refresh runs; refreshApList reads it so it does not open the loading
     * dialog on top of the swipe spinner.
     */
    private boolean refreshing = false;
    private ImageView wifiMidImage = null;
    /**
     * Bound to the main looper, so the REFRESH_COMPLETE message sent from the network callbacks in
     * refreshApList updates the refresh layout on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    refreshing = false;
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the fragment view is recreated. A reused view is first
        // detached from its old parent, because Android will not add a view that already has a
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_connect_network, null);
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

    private Resources resources = null;

    public void initViews() {
        resources = WAApplication.instance.getResources();
        deviceListView = (ListView) rootView.findViewById(R.id.vlist);
        wifiMidImage = (ImageView) rootView.findViewById(R.id.wifi_midbox);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);

        String title = SkinHelper.lookupString("adddevice_BACK");
        title = SkinHelper.formatTitle(title);
        setPrevText(rootView, title);
        title = SkinHelper.lookupString("adddevice_Finish");
        setNextText(rootView, title);
    }

    public void setListeners() {
        deviceListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The entry is read from the adapter now set on the list, so the position matches
                // the sorted list that refreshApList built.
                ApInfo apInfo = ((WifiConfigAdapter) deviceListView.getAdapter()).getWifiList().get(position);
                connectDevice(apInfo, getActivity());
            }
        });

        if (refreshLayout != null)
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Setting the flag first keeps refreshApList from opening the loading dialog.
                    // The 500 ms reload is posted on the same handler, so a later
                    // removeCallbacksAndMessages(null) drops it too.
                    refreshing = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshApList(false);
                        }
                    }, 500);
                }
            });
    }

    private PasswordStore savedPasswords;
    private WifiConnector deviceScanner;

    public void initData() {
        setupHeader();

        // Both helpers are built from the host activity here and are used later by connectDevice
        // and startConfig.
        savedPasswords = new PasswordStore(getActivity());
        deviceScanner = new WifiConnector(getActivity());

        AudioUtils.setMusicVolumeControl(getActivity());
    }

    public void setupHeader() {
        if (rootView != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.txt_network_label_head);
            if (textView != null) {
                textView.setText(SkinHelper.lookupString("dev_select_network"));
            }
            Drawable midBoxDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_wifi_link_bg");
            wifiMidImage.setImageDrawable(midBoxDrawable);
        }
    }

    private void connectDevice(ApInfo ap, Activity activity) {
        // Only the exact encryption value NONE skips the password dialog. Any other value asks for
        // a password, including the empty string used by the placeholder entry in refreshApList.
        boolean authRequired = !ap.encry.equals("NONE");
        DeviceItem device = WAApplication.instance.tempDevice;

        if (authRequired) {
            // The scanned ssid is hex, so it is decoded to text, which is shown in the dialog and
            // used as the key for saved passwords.
            final String ssid = ByteStringUtils.hexToText(ap.ssid);
            // A saved password for this network pre-fills the dialog; if none is saved, the field
            // starts empty.
            String password = savedPasswords.getPassword(ssid);
            if (password == null)
                password = "";

            final PasswordDialog dialog = new PasswordDialog(getActivity(), password, device.Name);
            dialog.setMessage(SkinHelper.lookupString("connectap") + ":\n\n" + SkinHelper.lookupString("wifi_link_appwd_inputer") + ssid + SkinHelper.lookupString("wifi_link_appwd_inputer_end"));
            dialog.setListener(new PasswordDialog.PasswordDialogListener() {
                @Override
                public void onConfirm(boolean yes, String password) {
                    String info = SkinHelper.lookupString("adddevice_Password_length_needs_to_be_at_least_5_characters");
                    // A password shorter than five characters, such as abcd, only shows a toast:
                    // nothing is saved or sent. The dialog closes in both cases, so the user must
                    // tap the network again to retry.
                    if (password != null && password.length() != 0 && password.length() >= 5) {
                        savedPasswords.savePassword(ssid, password);
                        startConfig(ap, password);
                    } else {
                        WAApplication.instance.showToast(activity, true, info);
                    }

                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            startConfig(ap, "");
        }
    }

    private void startConfig(final ApInfo apInfo, String password) {

        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("ap_config_going"));
        // Sends the chosen network and password to the device being added. The pendingSsid
        // assignment and the delayed check below do not wait for a result from this call.
        ApcliConfigAction.configure(
                WAApplication.instance.tempDevice,
                apInfo,
                password,
                null);
        pendingSsid = apInfo.ssid;
        // After two seconds the phone's own connection is compared with the target network. If the
        // phone is already on it, the flow reports success; otherwise the phone is asked to join
        // it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String ssid = ByteStringUtils.hexToText(apInfo.ssid);
                boolean connected = WifiConnector.isConnectedToSsid(getActivity().getApplication(), ssid);
                if (connected) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Success"));
                } else {
                    String msg = SkinHelper.lookupString("wifi_switch_to_start") + "\n" + ssid + ", " + SkinHelper.lookupString("adddevice_Please_wait");
                    WAApplication.instance.showLoading(getActivity(), true, msg);

                    // The join runs without the connector's dialog and uses restartScanListener,
                    // which turns every outcome into startScanning.
                    deviceScanner.setShowDialog(false);
                    deviceScanner.setListener(restartScanListener);
                    DeviceItem wifiDevice = new DeviceItem();
                    wifiDevice.ssidName = ssid;
                    wifiDevice.Name = ssid;
                    deviceScanner.connect(wifiDevice);

                    // Drops every pending task and message on this handler, including a queued
                    // swipe reload and REFRESH_COMPLETE, so nothing queued earlier runs while the
                    // phone switches networks.
                    handler.removeCallbacksAndMessages(null);
                    handler.removeCallbacks(hideLoadingTask);
                }
            }
        }, 2000);
    }

    private String pendingSsid = null;

    /**
     * Whether the target network is not found, fails or connects, the next step is the same:
     * rejoin the device's own network.
     */
    private WifiConnector.ConnectionListener restartScanListener = new WifiConnector.ConnectionListener() {

        @Override
        public void onNotFound(DeviceItem device) {
            startScanning();
        }

        @Override
        public void onConnectFailed(DeviceItem device) {
            startScanning();
        }

        @Override
        public void onConnected(DeviceItem device) {
            startScanning();
        }
    };

    /**
     * Used while the phone rejoins the device's network. Only a successful connection reloads the
     * network list; the other two outcomes do nothing.
     */
    private WifiConnector.ConnectionListener retryScanListener = new WifiConnector.ConnectionListener() {
        @Override
        public void onNotFound(DeviceItem device) {

        }

        @Override
        public void onConnectFailed(DeviceItem device) {

        }

        @Override
        public void onConnected(DeviceItem device) {
            handler.post(new java.lang.Runnable() {
                @Override
                public void run() {
                    refreshApList(false);
                }
            });
        }
    };

    private void startScanning() {
        // Posted to the main-looper handler, so the dialog and connector calls run on the UI
        // thread.
        handler.post(new java.lang.Runnable() {
            @Override
            public void run() {
                // Rejoins the network named by tempDevice, this time with the connector's dialog
                // shown.
                DeviceItem device = WAApplication.instance.tempDevice;

                String msg = SkinHelper.lookupString("wifi_switch_to_start") + "\n" + device.Name + ", " + SkinHelper.lookupString("adddevice_Please_wait");
                WAApplication.instance.showLoading(getActivity(), true, msg);

                deviceScanner.setShowDialog(true);
                deviceScanner.setListener(retryScanListener);
                deviceScanner.connect(device);

                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(hideLoadingTask);
            }
        });
    }

    private void refreshApList(boolean force) {
        // The loading dialog appears only for a forced refresh from onResume while no swipe is
        // running; a swipe relies on its own spinner.
        if (!refreshing && force) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
        }

        // Two chained device requests: first the device's properties, for the network it is joined
        // to, then its Wi-Fi scan, whose callback builds the adapter.
        DeviceCommands.fetchDeviceProperty(WAApplication.instance.tempDevice, new DeviceCommands.PropertyCallback() {
            @Override
            public void onSuccess(String hexResponse, DeviceProperty property) {

                // Stops the swipe spinner as soon as the first request answers, before the scan
                // has finished.
                handler.sendEmptyMessage(REFRESH_COMPLETE);

                // The joined network is kept as text, for matching and for the adapter's ssid, and
                // as hex, the form that scanned entries use.
                final String connectedSsid = ByteStringUtils.hexToText(property.essid);
                final String connectedHexSsid = ByteStringUtils.bytesToHex(property.essid);

                DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, new DeviceCommands.WifiListCallback() {
                    @Override
                    public void onSuccess(String hexResponse, List<ApInfo> apInfos) {
                        adapter = new WifiConfigAdapter(getActivity());
                        boolean found = false;
                        int i = 0;
                        // A linear search that compares decoded names; on an empty scan, found
                        // stays false.
                        while (i < apInfos.size()) {
                            final String txtString = ByteStringUtils.hexToText(apInfos.get(i).ssid);
                            if (connectedSsid.equals(txtString)) {
                                found = true;
                                break;
                            }
                            i++;
                        }
                        // If the device is joined to a network that the scan did not return, a
                        // placeholder entry goes to the front so the user still sees it. An empty
                        // joined name adds nothing.
                        if (!found) {
                            if (connectedSsid != null && connectedSsid.length() > 0) {
                                ApInfo apInfo = new ApInfo();
                                // Here the ssid is kept hex like the scanned entries, so later
                                // hexToText calls decode it the same way for this item.
                                apInfo.ssid = connectedHexSsid;
                                apInfo.bssid = "00:00:00:00:00:01";
                                // An rssi of 100 sorts the placeholder ahead of every scanned
                                // entry with a lower rssi.
                                apInfo.rssi = 100;
                                apInfo.channel = 1;
                                apInfo.auth = "OPEN";
                                apInfo.encry = "";
                                apInfos.add(0, apInfo);
                            }
                        }

                        // keep only access points that are not devices themselves
                        List<ApInfo> removeDevices = new ArrayList<ApInfo>();
                        for (int k = 0; k < apInfos.size(); k++) {
                            ApInfo info = apInfos.get(k);
                            final String txtString = ByteStringUtils.hexToText(apInfos.get(k).ssid);
                            if (!WifiHelper.isDeviceBssid(apInfos.get(k).bssid)) {
                                removeDevices.add(info);
                            }
                        }

                        // An in-place exchange sort. For each slot k, every later entry that is
                        // stronger is swapped in, giving descending rssi: 40, 70, 55 becomes 70,
                        // 40, 55 and then 70, 55, 40. Entries with equal rssi end up in descending
                        // hex ssid order.
                        ApInfo[] apInfo1 = (ApInfo[]) removeDevices.toArray(new ApInfo[0]);
                        for (int k = 0; k < apInfo1.length; k++) {
                            for (int j = k; j <= apInfo1.length - 1; j++) {
                                if (apInfo1[k].rssi < apInfo1[j].rssi) {
                                    ApInfo temp = apInfo1[k];
                                    apInfo1[k] = apInfo1[j];
                                    apInfo1[j] = temp;
                                } else if (apInfo1[k].rssi == apInfo1[j].rssi) {
                                    if (apInfo1[k].ssid.compareTo(apInfo1[j].ssid) < 0) {
                                        ApInfo temp = apInfo1[j];
                                        apInfo1[j] = apInfo1[k];
                                        apInfo1[k] = temp;
                                    }
                                }
                            }
                        }
                        // Arrays.asList returns a fixed-size list backed by the array, so the
                        // adapter's list cannot grow or shrink.
                        List<ApInfo> apInfoList = Arrays.asList(apInfo1);
                        adapter.setWifiList(apInfoList);
                        adapter.setSsid(connectedSsid);
                        // The list view's context is the host activity. The adapter is attached on
                        // its UI thread, because this callback is not assumed to run there.
                        Activity a = (Activity) (deviceListView.getContext());
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceListView.setAdapter(adapter);
                            }
                        });
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {
                handler.sendEmptyMessage(REFRESH_COMPLETE);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Clears every pending handler task before reloading, so a delayed check or reload from
        // before the pause does not run on the resumed screen. The forced reload shows the loading
        // dialog.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(hideLoadingTask);
        refreshApList(true);
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();

        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_DEVICES_SETTING);
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();

        // Five attempts, three seconds apart, starting now; the fifth tick counts as failure.
        ConnectPollTimer pollTimer = new ConnectPollTimer(5);
        pollTimer.setActive(true);
        pollTimer.startPolling();
    }

    /**
     * A Timer whose single fixed-rate task runs on the timer's own thread; the atomic counter
     * numbers the ticks.
     */
    private final class ConnectPollTimer extends Timer {
        private int POLL_DELAY = 3000;
        private int POLL_TIMEOUT = 5;
        /**
         * The constructor argument replaces this default taken from POLL_TIMEOUT.
         */
        private int maxAttempts = POLL_TIMEOUT;
        AtomicInteger attempts = new AtomicInteger(0);
        private boolean active = false;

        public ConnectPollTimer(int maxAttempts) {
            this.maxAttempts = maxAttempts;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void startPolling() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Ticks 1 to maxAttempts-1 search for the device. With maxAttempts 5, searches
                    // run at 0, 3, 6 and 9 seconds, and the tick at 12 seconds ends in failure.
                    int attempt = attempts.addAndGet(1);
                    if (attempt < maxAttempts) {
                        String msg = SkinHelper.lookupString("adddevice_Connecting___");
                        WAApplication.instance.showLoading(getActivity(), true, msg);
                        boolean found = false;
                        DeviceItem tempDevice = WAApplication.instance.tempDevice;
                        // A master device whose ssid matches the one being added, with quotes
                        // trimmed on both, replaces tempDevice, so later steps use the registry's
                        // item.
                        for (DeviceItem device : DeviceRegistry.getInstance().getMasterDevices()) {
                            if (device != null &&
                                    WAApplication.trimQuotes(device.ssidName).equals(WAApplication.trimQuotes(tempDevice.ssidName))) {
                                WAApplication.instance.tempDevice = device;
                                found = true;
                                break;
                            }
                        }
                        // ends timer, moves to next step
                        if (found) {
                            // Cancelling stops later ticks; the current tick still runs to the
                            // end.
                            cancel();
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            DeviceItem dv = WAApplication.instance.tempDevice;
                            // A device whose name is blank or still equals its ssid opens
                            // AliasSettingActivity. Otherwise this activity finishes and
                            // ActivityStack.finishUntil is called with LinkDeviceAddActivity.
                            if (dv != null && (dv.ssidName.equals(dv.Name) || dv.Name.trim().length() == 0)) {
                                FragEasyNewLinkConnectNetwork.this.startActivity(new Intent((LinkDeviceAddActivity) FragEasyNewLinkConnectNetwork.this.getActivity(), AliasSettingActivity.class));
                                ((LinkDeviceAddActivity) getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                                ((LinkDeviceAddActivity) getActivity()).finish();
                            } else {
                                getActivity().finish();
                                ActivityStack.getInstance().finishUntil(LinkDeviceAddActivity.class);
                            }
                        }
                    } else {
                        // out of attempts: report failure and leave the flow
                        cancel();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        String msg = SkinHelper.lookupString("adddevice_Fail");
                        WAApplication.instance.showToast(getActivity(), true, msg);
                        getActivity().finish();
                        ActivityStack.getInstance().finishUntil(LinkDeviceAddActivity.class);
                    }
                }
            }, 0, POLL_DELAY);
        }
    }
}

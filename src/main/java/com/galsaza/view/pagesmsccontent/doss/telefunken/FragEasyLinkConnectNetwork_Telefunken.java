/*
 * Runs one step of a device-adding flow: it shows the Wi-Fi networks that the device in
 * WAApplication.instance.tempDevice can see, sends the chosen network and password to that device,
 * and then follows the phone and the device through the network switch. On each resume it asks the
 * device for its current network and a scan, then filters, sorts and shows the result. Tapping an
 * entry asks for a password unless its encryption is "NONE", applies the config, and waits through
 * delayed handler posts and then a 3-second Timer until the device turns up in the DeviceRegistry
 * or 45 seconds pass. The steps share tempDevice, which several of them read and replace, and one
 * handler, whose pending work is cleared on resume and when the device switch starts. Finish runs
 * a separate timed check among master devices that ends by opening alias setting or closing the
 * flow.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.TelefunkenWifiAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.AudioUtils;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.PendingTask;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.dlg.PasswordDialog;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.calvato.WifiUtils;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyLinkConnectNetwork_Telefunken extends FragEasyLinkBackBase {
    /**
     * Kept across view recreations so the same inflated layout is reused rather than inflated
     * again.
     */
    private View rootView = null;
    private WifiConnector wifiConnector;
    private PasswordStore passwordStore;
    private ListView wifiListView;
    private ImageView connectingLine = null;
    private Activity activity;

    /**
     * Created with no looper argument, so it binds to the thread that constructs the fragment;
     * timer threads post through it to get back onto that thread.
     */
    Handler handler = new Handler();

    TextView titleView;
    /**
     * Replaced with a new adapter on every successful list load.
     */
    private TelefunkenWifiAdapter wifiAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_link_connect_network, null);
        } else {
            // An inflated view can only have one parent, so the reused root is detached from its
            // old container before it is returned again.
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        }
        // Cached for the password-length toast and the switch-progress loading message, which use
        // it instead of calling getActivity() again.
        activity = getActivity();

        // The order matters: the list listener needs wifiListView and the helpers need
        // connectingLine, and both are looked up in initViews.
        initViews();
        setListListener();
        initHelpers();

        setupNavButtons(rootView);

        return this.rootView;
    }

    public void initViews() {
        wifiListView = (ListView) rootView.findViewById(R.id.vlist);
        connectingLine = (ImageView) rootView.findViewById(R.id.iv_line2);
        titleView = (TextView) rootView.findViewById(R.id.title);
        // The layout may lack a title view, so the text is only set when one is found.
        if (titleView != null) {
            titleView.setText(SkinHelper.lookupString("Connect to Wi-Fi network"));
        }

        setNextText(rootView, SkinHelper.lookupString("adddevice_Finish"));
        setPrevText(rootView, SkinHelper.lookupString("adddevice_BACK"));
    }

    public void setListListener() {
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes the adapter's own list, which is the filtered and sorted
                // list built in loadWifiList, not the raw scan.
                TelefunkenWifiAdapter wAdapter = (TelefunkenWifiAdapter) wifiListView.getAdapter();
                ApInfo infoItem = wAdapter.getWifiList().get(position);
                connectToNetwork(infoItem, getActivity());
            }
        });
    }

    public void initHelpers() {
        onSetup();
        // The connecting animation is started at once and keeps running for as long as the view is
        // shown.
        AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_connecting_wifi);
        connectingLine.setBackgroundDrawable(anim);
        anim.start();

        // A new store and connector are made each time onCreateView runs, even when the root view
        // is reused.
        passwordStore = new PasswordStore(getActivity());
        wifiConnector = new WifiConnector(getActivity());

        AudioUtils.setMusicVolumeControl(getActivity());
    }

    /**
     * Empty hook that initHelpers calls before anything else, so subclasses can run setup first.
     */
    public void onSetup() {
    }

    private void connectToNetwork(final ApInfo apInfo, final Activity activity) {
        // Only an encryption value of exactly "NONE" counts as open, so the synthetic
        // current-network entry, whose encry is "", still gets a password prompt.
        final boolean isSecure = !(apInfo.encry.equals("NONE"));
        final DeviceItem device = WAApplication.instance.tempDevice;
        if (isSecure) {
            // Scanned ssids hold hex, so the name is decoded first, and saved passwords are keyed
            // by that readable name.
            final String ssid = ByteStringUtils.hexToText(apInfo.ssid);
            String savedPass = passwordStore.getPassword(ssid);
            if (savedPass == null) {
                savedPass = "";
            }
            // The dialog is prefilled with the saved password for this ssid, or with an empty
            // string when none is stored.
            final PasswordDialog dialog = new PasswordDialog(getActivity(), savedPass, device.Name);
            dialog.setMessage(SkinHelper.lookupString("Connect App") + ":\n\n" + String.format(SkinHelper.lookupString("Please enter %s 's password"), ssid));
            dialog.setListener(new PasswordDialog.PasswordDialogListener() {
                @Override
                public void onConfirm(boolean hasShow, String password) {
                    // Any password shorter than 5 characters is rejected with a toast: "abcd"
                    // fails and "abcde" is saved and used. Null and empty are covered by the same
                    // test.
                    if (password == null || password.length() == 0 || password.length() < 5) {
                        WAApplication.instance.showToast(activity, true, SkinHelper.lookupString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    } else {
                        passwordStore.savePassword(ssid, password);
                        connectAndVerify(apInfo, password);
                    }
                    // The dialog closes in both branches, so a rejected password means tapping the
                    // network again.
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Open networks skip the dialog and are sent with an empty password.
            connectAndVerify(apInfo, "");
        }
    }

    private void connectAndVerify(final ApInfo apInfo, final String password) {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Connect_to_Network"));
        // No callback is passed, so the steps that follow depend only on elapsed time and not on
        // the result of applying the config.
        ApcliConfigAction.applyConfig(WAApplication.instance.tempDevice, apInfo, password, null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the 2-second wait; in that case
                // nothing more happens.
                if (getActivity() != null) {
                    String ssid = ByteStringUtils.hexToText(apInfo.ssid);
                    // If the phone is already on the chosen network, that counts as success: a
                    // toast is shown and no polling starts.
                    boolean conned = WifiConnector.isConnectedToSsid(getActivity().getApplication(), ssid);
                    if (conned) {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Configure Successfully"));
                    } else {
                        String msg = SkinHelper.lookupString("Going on making Wi-Fi switched to") + "\n"
                                + ssid + ", " + SkinHelper.lookupString("adddevice_Please_wait");
                        WAApplication.instance.showLoading(activity, true, msg);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The uuid is read from tempDevice when this runs, 5 seconds after
                                // the config was sent in total.
                                pollDeviceSwitch(WAApplication.instance.tempDevice.uuid, apInfo, password);
                            }
                        }, 3000);

                    }
                }
            }
        }, 2000);
    }

    private void pollDeviceSwitch(final String id, final ApInfo aui, final String password) {
        final String ssid = ByteStringUtils.hexToText(aui.ssid);
        final PendingTask pendingTask = new PendingTask(WAApplication.instance);
        // The 45-second limit is measured from here, so the 5 seconds already spent before polling
        // do not count toward it.
        final long startTime = System.currentTimeMillis();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task first runs 3 s after scheduling and then every 3 s. The tick near 45 s
                // still passes the test, so the timeout fires on the first tick past 45000 ms,
                // about 48 s in.
                if ((System.currentTimeMillis() - startTime) > 45000) {
                    timer.cancel();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String text = SkinHelper.lookupString("Can not Switch to the device");
                    WAApplication.instance.showToast(getActivity(), true, text);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With reconnectOnSwitchTimeout set, the phone rejoins the chosen
                            // network and the device switch is retried; otherwise the flow goes
                            // back to the device-setting step.
                            if (AppConfig.reconnectOnSwitchTimeout) {
                                // An existing phone configuration for the ssid is reused.
                                // Otherwise one is built from the matching scan result's security
                                // type and the entered password, and nothing happens if the ssid
                                // is not in the phone's scan.
                                WifiConfiguration wconfig = WifiUtils.findConfiguredNetwork(WAApplication.instance, ssid);
                                if (wconfig != null) {
                                    pendingTask.connectNetwork(wconfig);
                                } else {
                                    ScanResult sr = wifiConnector.findScanResultByName(ssid);
                                    if (sr != null) {
                                        int sec = WifiUtils.getSecurityType(sr);
                                        WifiConfiguration conf = pendingTask.createConfiguration(ssid, password, sec);
                                        pendingTask.addAndEnable(conf);
                                    }
                                }
                                WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
                                // Allows 10 seconds for the phone to join before the switch to the
                                // device starts.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                        startSwitchWifi();
                                    }
                                }, 10000);
                            } else {
                                LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
                                act.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                            }
                        }
                    });
                    // Stops this tick so the connectivity check below does not run after the timer
                    // has been cancelled.
                    return;
                }

                // This runs off the main thread, so the application context is used because the
                // fragment may already be detached.
                boolean wifiConned = WifiConnector.isConnectedToSsid(WAApplication.instance, ssid);
                if (wifiConned) {
                    // If the device has not yet registered under its uuid, nothing happens and the
                    // next tick checks again.
                    final DeviceItem item = DeviceRegistry.getInstance().findDevice(id);
                    if (item != null) {
                        WAApplication.instance.tempDevice = item;
                        // The hand-off runs 1 second later on the handler thread, because it
                        // touches the activity and the views.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppLog.logger.log("EZLINK", "FragEasySpeakerWirelesses device = " + item.ssidName);
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                Activity aActivity = getActivity();
                                // Only when the fragment is attached to a LinkDeviceAddActivity is
                                // the timer cancelled; otherwise polling carries on.
                                if (aActivity != null && aActivity instanceof LinkDeviceAddActivity) {
                                    LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                                    activity.setPassword(password);
                                    ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(item);
                                    timer.cancel();

                                    DeviceItem selectedDevice = WAApplication.instance.tempDevice;
                                    // A device whose Name equals its ssidName, or is blank, still
                                    // needs an alias, so alias setting opens and this flow closes.
                                    // Example: Name "" goes to alias setting, Name "Kitchen" with
                                    // a different ssidName reloads the list.
                                    if (selectedDevice.ssidName.equals(selectedDevice.Name) || selectedDevice.Name.trim().length() == 0) {
                                        startActivity(new Intent(getActivity(), AliasSettingActivity.class));
                                        getActivity().finish();
                                    } else {
                                        loadWifiList();
                                    }
                                }
                            }
                        }, 1000);
                    }
                } else {
                    // While the phone is not on the chosen network, each tick tries again to join
                    // it, in the same way as the timeout branch.
                    WifiConfiguration wconfig = WifiUtils.findConfiguredNetwork(WAApplication.instance, ssid);
                    if (wconfig != null) {
                        pendingTask.connectNetwork(wconfig);
                    } else {
                        ScanResult sr = wifiConnector.findScanResultByName(ssid);
                        if (sr != null) {
                            int sec = WifiUtils.getSecurityType(sr);
                            AppLog.logger.log("EZLINK", "wconfig == null security: " + sec);
                            WifiConfiguration conf = pendingTask.createConfiguration(ssid, password, sec);
                            pendingTask.addAndEnable(conf);
                        }
                    }
                }
            }
        }, 3000, 3000);


    }

    /**
     * Restarts the switch to the device whatever the outcome of the previous connection: success,
     * error and failure are all handled alike.
     */
    private WifiConnector.ConnectionListener switchListener = new WifiConnector.ConnectionListener() {
        @Override
        public void onConnected(DeviceItem item) {
            startSwitchWifi();
        }

        @Override
        public void onConnectError(DeviceItem item) {
            startSwitchWifi();
        }

        @Override
        public void onConnectFailed(DeviceItem item) {
            startSwitchWifi();
        }
    };

    /**
     * Joins the phone to the device in tempDevice and reloads the list through connectionListener
     * once that succeeds.
     */
    private void startSwitchWifi() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted work can run after the fragment is detached, and then there is no
                // activity to show loading on.
                if (getActivity() == null) {
                    return;
                }

                DeviceItem item = WAApplication.instance.tempDevice;
                String msg = SkinHelper.lookupString("Going on making Wi-Fi switched to") + "\n"
                        + item.Name + ", " + SkinHelper.lookupString("adddevice_Please_wait");
                WAApplication.instance.showLoading(getActivity(), true, msg);
                wifiConnector.setShowDialog(true);
                wifiConnector.setListener(FragEasyLinkConnectNetwork_Telefunken.this.connectionListener);
                wifiConnector.connect(item);
                // Runs after connect is called, dropping all delayed work still pending on the
                // shared handler, dismissLoading included.
                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(dismissLoading);
            }
        });
    }

    /**
     * Only success acts: it reloads the list on the handler thread. Errors and failures leave the
     * loading indicator as it is.
     */
    private WifiConnector.ConnectionListener connectionListener = new WifiConnector.ConnectionListener() {

        @Override
        public void onConnected(DeviceItem item) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadWifiList();
                }
            });
        }

        @Override
        public void onConnectError(DeviceItem item) {
        }

        @Override
        public void onConnectFailed(DeviceItem item) {
        }

    };

    Runnable dismissLoading = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Two chained device calls: the property call yields the device's current network, then the
     * scan yields the candidates; a failure at either stage only hides the loading indicator.
     */
    private void loadWifiList() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
        DeviceCommands.fetchDeviceProperty(WAApplication.instance.tempDevice, new DeviceCommands.PropertyCallback() {
            @Override
            public void onSuccess(String cmd, DeviceProperty prop) {
                // The current network is kept both as readable text, for matching and for marking
                // in the adapter, and as hex, for a synthetic entry.
                final String apName = ByteStringUtils.hexToText(prop.essid);
                final String apHex = ByteStringUtils.bytesToHex(prop.essid);
                DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, new DeviceCommands.WifiListCallback() {
                    @Override
                    public void onSuccess(String cmd, List<ApInfo> apList) {
                        wifiAdapter = new TelefunkenWifiAdapter(getActivity());
                        boolean found = false;
                        // Scanned ssids are decoded before comparing, since apName is already
                        // text.
                        for (int i = 0; i < apList.size(); i++) {
                            String ssid = ByteStringUtils.hexToText(apList.get(i).ssid);
                            if (apName.equals(ssid)) {
                                found = true;
                                break;
                            }
                        }
                        // If the device's current network is not in the scan, a synthetic entry at
                        // full signal is put first so the current network always appears. Its ssid
                        // holds hex, like the scanned entries.
                        if (!found) {
                            // When the device reports no current network name, no synthetic entry
                            // is added.
                            if ((apName != null) && (apName.length() > 0)) {
                                ApInfo aui1 = new ApInfo(); //placeholder entry for the current network
                                aui1.ssid = apHex;
                                aui1.bssid = "00:00:00:00:00:01";
                                aui1.rssi = 100;  //full signal
                                aui1.channel = 1;
                                aui1.auth = "OPEN";
                                aui1.encry = "";
                                apList.add(0, aui1); //Top of the list
                            }
                        }
                        // Entries whose bssid WifiHelper.isDeviceBssid reports as a device's own
                        // access point are dropped, so only other networks are listed.
                        List<ApInfo> newList = new ArrayList<ApInfo>();
                        for (int i = 0; i < apList.size(); i++) {
                            ApInfo aui = apList.get(i);
                            ByteStringUtils.hexToText(apList.get(i).ssid);
                            if (!WifiHelper.isDeviceBssid(apList.get(i).bssid)) {
                                newList.add(aui);
                            }
                        }

                        // strongest signal first
                        ApInfo[] compArr = new ApInfo[newList.size()];
                        newList.toArray(compArr);
                        // An exchange sort: each slot i takes the best remaining entry, ranked by
                        // higher rssi and then by the larger hex ssid string. Example: rssi 40
                        // "41", 80 "42", 40 "43" comes out as 80 "42", 40 "43", 40 "41".
                        for (int i = 0; i < compArr.length; i++) {
                            for (int j = i; j <= compArr.length - 1; j++) {
                                if (compArr[i].rssi < compArr[j].rssi) {
                                    ApInfo tmp = compArr[i];
                                    compArr[i] = compArr[j];
                                    compArr[j] = tmp;
                                } else if (compArr[i].rssi == compArr[j].rssi) {
                                    if (compArr[i].ssid.compareTo(compArr[j].ssid) < 0) {
                                        ApInfo tmp = compArr[j];
                                        compArr[j] = compArr[i];
                                        compArr[i] = tmp;
                                    }
                                }
                            }
                        }
                        // Arrays.asList gives a fixed-size list backed by compArr, so the adapter
                        // cannot add or remove entries in it.
                        newList = Arrays.asList(compArr);
                        wifiAdapter.setWifiList(newList);
                        wifiAdapter.setSsid(apName);
                        // The scan callback's thread is not assumed, so the adapter is attached
                        // through the list view's activity on its UI thread.
                        Activity activity = (Activity) wifiListView.getContext();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                wifiListView.setAdapter(wifiAdapter);
                            }
                        });
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears every delayed step still pending on the shared handler before the list is
        // reloaded, so a resume cancels any verification or retry that was waiting.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(dismissLoading);
        loadWifiList();
    }

    @Override
    public void goBack() {
        super.goBack();

        // After the base handling, the parent activity is moved back to the device-setting step; a
        // LinkDeviceAddActivity host is assumed.
        LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
        act.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }

    @Override
    public void goNext() {
        super.goNext();
        // Finish checks whether the device has reappeared, allowing 5 attempts.
        ConfigCheckTimer tm = new ConfigCheckTimer(5);
        tm.setEnabled(true);
        tm.startChecking();
    }

    /**
     * A Timer that runs one repeating check task; the count passed in replaces the default of 5.
     */
    private final class ConfigCheckTimer extends Timer {
        private int maxAttempts = 5;
        /**
         * Atomic because it is incremented on the timer thread.
         */
        AtomicInteger attempts = new AtomicInteger(0);
        private boolean _enabled = false;

        public ConfigCheckTimer(int attempts) {
            this.maxAttempts = attempts;
        }

        public void setEnabled(boolean enabled) {
            _enabled = enabled;
        }

        public void startChecking() {
            TimerTask checkerTask = new TimerTask(){
                @Override
                public void run() {
                    // The count is incremented before the test, so with 5 the checks run on counts
                    // 1 to 4, at 0, 3, 6 and 9 seconds, and the run at 12 seconds reports failure.
                    if(attempts.addAndGet(1) < maxAttempts) {
                        String msg = SkinHelper.lookupString("ezlink_config_check_alias");
                        WAApplication.instance.showLoading(getActivity(), true, msg);

                        boolean hasFound = false;
                        DeviceItem selectedDevice = WAApplication.instance.tempDevice;
                        List<DeviceItem> items = DeviceRegistry.getInstance().getMasterDevices();
                        for (DeviceItem item : items) {
                            // Devices are matched on ssidName with surrounding quotes removed on
                            // both sides, and the first match becomes tempDevice.
                            if(item != null && WAApplication.trimQuotes(item.ssidName).equals(WAApplication.trimQuotes(
                                    selectedDevice.ssidName))) {
                                WAApplication.instance.tempDevice = item;
                                hasFound = true;
                                break;
                            }
                        }
                        if(hasFound) {
                            // Inside the task, cancel() is TimerTask.cancel(), so it stops this
                            // task's later runs.
                            cancel();
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            selectedDevice = WAApplication.instance.tempDevice;
                            // The same alias rule as after a network switch: a Name equal to
                            // ssidName, or blank, sends the user to alias setting with a slide
                            // transition.
                            if (selectedDevice != null && (selectedDevice.ssidName.equals(selectedDevice.Name)
                                    || selectedDevice.Name.trim().length() == 0)) {
                                startActivity(new Intent((LinkDeviceAddActivity) getActivity(), AliasSettingActivity.class));
                                ((LinkDeviceAddActivity) getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                                ((LinkDeviceAddActivity) getActivity()).finish();
                            } else {
                                // A device that already has its own name ends the flow, and
                                // LinkDeviceAddActivity is removed from the app's activity stack.
                                getActivity().finish();
                                ActivityStack.getInstance().removeActivity(LinkDeviceAddActivity.class);
                            }
                        }
                    } else {
                        // Reached on the fifth run without a match: the loading indicator is
                        // hidden, a failure toast is shown and the flow closes.
                        cancel();
                        WAApplication.instance.showLoading(getActivity(), false, null);

                        String msg = SkinHelper.lookupString("configure failure");
                        WAApplication.instance.showToast(getActivity(), true, msg);

                        getActivity().finish();
                        ActivityStack.getInstance().removeActivity(LinkDeviceAddActivity.class);
                    }
                }
            };

            // Starts at once and repeats every 3 seconds until a match or the attempt limit
            // cancels the task.
            scheduleAtFixedRate(checkerTask, 0L, 3000L);
        }
    }
}

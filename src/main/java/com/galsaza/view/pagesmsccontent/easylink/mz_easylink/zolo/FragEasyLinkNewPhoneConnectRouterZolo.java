package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.PendingTask;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.ThemeColors;

/**
 * Last step of the direct setup: the speaker has joined the router (its new address is in
 * LinkDeviceAddActivity.deviceIp), so the phone is moved back from the speaker's hotspot onto that
 * router, and the step waits until the speaker shows up there. Then the flow goes to the direct
 * success step, or to the direct failed step when this takes too long.
 */
public class FragEasyLinkNewPhoneConnectRouterZolo extends FragEasyLinkBackBase {

    /** How long the phone and the speaker get to meet on the router, in ms. */
    private static final long WAIT_TIMEOUT_MS = 60 * 1000;
    /**
     * With the 60 s limit, this gives about 60 checks before the step gives up.
     */
    private static final long POLL_INTERVAL_MS = 1000;

    private View rootView = null;
    private TextView connectTip;
    private TextView cancelButton;

    private ApInfo apInfo;
    private String password = "";

    /**
     * Bound to the main looper, so each poll runs on the UI thread, where it reads the activity
     * and switches steps.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    /**
     * Set once a result is reached or the fragment is destroyed; any poll that runs after that
     * returns at once.
     */
    private boolean finished = false;

    public void setApInfo(ApInfo apInfo) {
        this.apInfo = apInfo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, but the views are looked up and
        // bound again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_network_config, null);
        }
        initViews();
        applyTheme(rootView);
        connectTip.setTextColor(ThemeColors.textColor);
        cancelButton.setTextColor(ThemeColors.highlightColor);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A start time of 0 marks the first call, so the join and the polling start only once per
        // fragment instance.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            joinRouter();
            handler.post(pollRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before removing the callback, so a poll that is already running or queued stops
        // without acting.
        finished = true;
        handler.removeCallbacks(pollRunnable);
    }

    public void initViews() {
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));
        setTitleShown(rootView, true);
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        connectTip = (TextView) rootView.findViewById(R.id.connect_tip);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel);
        String tip = SkinHelper.lookupString("adddevice_The_speaker_is_connecting_to_network_YYYY__Please_go_to_your_Phone_s_Wi_Fi_Settings_and_connect_to_Y");
        connectTip.setText(tip.replace("YYYY", routerName()));
        cancelButton.setText(SkinHelper.lookupString("adddevice_Open_Wi_Fi_settings"));
        // The phone may not join on its own (an unsaved network, another password), so the user
        // can always do it in the system settings.
        cancelButton.setOnClickListener(v -> startActivity(new Intent("android.settings.WIFI_SETTINGS")));
    }

    private String routerName() {
        // The SSID is stored hex-encoded; without apInfo the name is empty, and the phone can
        // never match it.
        return apInfo == null ? "" : ByteStringUtils.hexToText(apInfo.ssid);
    }

    /**
     * Adds the router to the phone's networks with the password the speaker got, and switches to
     * it. The type follows the router's authentication: 0 open, 1 WEP, 2 WPA/WPA2.
     */
    private void joinRouter() {
        // Without apInfo or an activity, no network is added, but polling still runs and can end
        // in the failed step.
        if (apInfo == null || getActivity() == null) {
            return;
        }
        String auth = apInfo.auth == null ? "" : apInfo.auth.toUpperCase();
        int type;
        // A missing auth string is treated as an open network.
        if (auth.length() == 0 || auth.contains("OPEN") || auth.contains("NONE")) {
            type = 0;
        } else if (auth.contains("WEP")) {
            type = 1;
        } else {
            type = 2;
        }
        AppLogger.log("DIRECT-LINK", getTagName() + "join router " + routerName() + " type " + type);
        PendingTask wifiTask = new PendingTask(getActivity());
        WifiConfiguration config = wifiTask.createConfiguration(routerName(), password, type);
        wifiTask.addAndEnable(config);
    }

    private boolean phoneOnRouter() {
        WifiInfo info = WifiHelper.getConnectionInfo2();
        // The platform can report the SSID wrapped in double quotes, so the quotes are trimmed
        // before comparing.
        return info != null && info.getSSID() != null
                && WAApplication.trimQuotes(info.getSSID()).equals(routerName());
    }

    /** The speaker as the phone sees it on the router: the entry with the address it reported. */
    private DeviceItem findSpeaker() {
        String ip = LinkDeviceAddActivity.deviceIp;
        // With no reported address nothing can match, so the step can only end by timing out.
        if (ip == null || ip.length() == 0) {
            return null;
        }
        for (DeviceItem item : DeviceRegistry.getInstance().getAllDevices()) {
            if (item != null && ip.equals(item.IP)) {
                return item;
            }
        }
        return null;
    }

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (finished || getActivity() == null) {
                return;
            }
            // The speaker is looked for only while the phone is on the router.
            if (phoneOnRouter()) {
                DeviceItem speaker = findSpeaker();
                if (speaker != null) {
                    // Set before switching steps, so the reposted poll does nothing.
                    finished = true;
                    AppLogger.log("DIRECT-LINK", getTagName() + "speaker online at " + speaker.IP);
                    WAApplication.instance.tempDevice = speaker;
                    ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(speaker);
                    LinkDeviceAddActivity.directLinkSuccess = true;
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                    return;
                }
            }
            // Checked after the success test, so a speaker found on the last poll still counts as
            // success.
            if (System.currentTimeMillis() - startTime > WAIT_TIMEOUT_MS) {
                finished = true;
                AppLogger.log("DIRECT-LINK", getTagName() + "speaker not found on the router in time");
                LinkDeviceAddActivity.directLinkSuccess = false;
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
                return;
            }
            // Reposted only while there is no result.
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };
}

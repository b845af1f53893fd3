/*
 * Builds the direct setup's network list by asking WAApplication.instance.tempDevice for its Wi-Fi
 * scan on every view creation, retrying failures and updating the list on the main thread.
 * Networks with no readable name are dropped, and the kept networks and their names are filled
 * side by side so that a tapped position indexes the networks field. A tap opens a password dialog
 * pre-filled from PasswordStore; confirming saves the password and calls connect, which records
 * the choice on LinkDeviceAddActivity and switches to the network-config step. Back hides any
 * loading indicator and returns to the devices-setting step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.storage.PasswordStore;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Direct setup (new UI), with the phone on the speaker's hotspot: lists the Wi-Fi networks the
 * speaker sees, asks for the password of the one picked, and hands both to the network-config
 * step, which sends them to the speaker. The chosen network is kept in
 * LinkDeviceAddActivity.selectedModel and its password in the activity's currentSsid, where that
 * step reads them.
 */
public class FragEasyLinkNewConnectNetwork extends FragEasyLinkBackBase {

    /** How many times a failed scan is repeated before the list is left empty. */
    private static final int MAX_SCAN_RETRIES = 3;

    private View rootView = null;
    private TextView headText;
    private ListView networkList;
    /**
     * In the same order as the adapter's names, which lets a click position pick the matching
     * ApInfo.
     */
    private final List<ApInfo> networks = new ArrayList<>();
    /**
     * Scan callbacks may come off the main thread, so retries and list updates are posted here.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private PasswordStore passwordStore;
    /**
     * Consecutive failed scans; only a successful scan resets it to 0.
     */
    private int scanRetries = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed by askPassword, which both reads and writes saved passwords.
        passwordStore = new PasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept when the view is recreated; the lookups, listeners and a fresh scan still run each
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_connect_network, null);
        }
        initViews();
        bindListeners();
        applyTheme(rootView);
        headText.setTextColor(ThemeColors.textColor);
        setupNavButtons(rootView);
        // Each onCreateView triggers a scan, so coming back to this page reloads the list.
        scanNetworks();
        return rootView;
    }

    public void initViews() {
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Select_network"));
        setTitleShown(rootView, true);
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);
        headText = (TextView) rootView.findViewById(R.id.txt_network_label_head);
        headText.setText(SkinHelper.lookupString("adddevice_Choose_the_Wi_Fi_network_for_your_speaker"));
        networkList = (ListView) rootView.findViewById(R.id.vlist);
    }

    public void bindListeners() {
        networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps a tap inside the networks built by the last showNetworks.
                if (position < networks.size()) {
                    askPassword(networks.get(position));
                }
            }
        });
    }

    /** Asks the speaker for the networks it sees, again up to MAX_SCAN_RETRIES times on failure. */
    private void scanNetworks() {
        // With no speaker there is no request and no loading indicator, and the list stays as it
        // was.
        if (WAApplication.instance.tempDevice == null) {
            AppLogger.log("DIRECT-LINK", getTagName() + "no speaker to scan with");
            return;
        }
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Loading____"));
        DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, new DeviceCommands.WifiListCallback() {
            @Override
            public void onSuccess(String rawJson, final List<ApInfo> apList) {
                scanRetries = 0;
                uiHandler.post(() -> showNetworks(apList));
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppLogger.log("DIRECT-LINK", getTagName() + "scanWifiList failed: " + throwable);
                // A MAX_SCAN_RETRIES of 3 allows four requests in total. Failures one to three
                // bump the count to 3 and rescan, and the fourth sees 3 < 3 false and empties the
                // list.
                if (scanRetries < MAX_SCAN_RETRIES) {
                    scanRetries++;
                    uiHandler.post(() -> scanNetworks());
                } else {
                    // Passing null still hides the loading indicator and shows an empty list
                    // rather than leaving the page blocked.
                    uiHandler.post(() -> showNetworks(null));
                }
            }
        });
    }

    private void showNetworks(List<ApInfo> apList) {
        // The posted update may run after the fragment is detached, when there is no activity to
        // draw into.
        if (getActivity() == null) {
            return;
        }
        WAApplication.instance.showLoading(getActivity(), false, null);
        // networks and names are rebuilt together, so their positions stay aligned.
        networks.clear();
        List<String> names = new ArrayList<>();
        if (apList != null) {
            for (ApInfo ap : apList) {
                String name = ByteStringUtils.hexToText(ap.ssid);
                // Hidden networks have no name to show or pick.
                if (name != null && name.length() > 0) {
                    networks.add(ap);
                    names.add(name);
                }
            }
        }
        networkList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    private void askPassword(final ApInfo ap) {
        // Decoded once for the dialog title; the hex ssid itself stays the store key.
        final String name = ByteStringUtils.hexToText(ap.ssid);
        final EditText passwordInput = new EditText(getActivity());
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setHint(SkinHelper.lookupString("adddevice_Password"));
        // Saved under the speaker's hex name of the network, as the other direct steps do.
        String saved = passwordStore.getPassword(ap.ssid);
        if (saved != null) {
            passwordInput.setText(saved);
        }
        // Cancel has no listener, so the dialog closes and nothing is saved or selected.
        new AlertDialog.Builder(getActivity())
                .setTitle(name)
                .setMessage(SkinHelper.lookupString("adddevice_Please_enter_a_password_for_this_network"))
                .setView(passwordInput)
                .setNegativeButton(SkinHelper.lookupString("adddevice_Cancel"), null)
                .setPositiveButton(SkinHelper.lookupString("adddevice_Next"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = passwordInput.getText().toString();
                        // Stored even when empty, before connect switches the step.
                        passwordStore.savePassword(ap.ssid, password);
                        connect(ap, password);
                    }
                })
                .show();
    }

    private void connect(ApInfo ap, String password) {
        // Without an activity the password has still been saved, but no step change happens.
        if (getActivity() == null) {
            return;
        }
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        // A static field, so the chosen network stays reachable after this fragment is gone.
        LinkDeviceAddActivity.selectedModel = ap;
        activity.currentSsid = password;
        if (WAApplication.instance.tempDevice != null) {
            activity.currentPassword = WAApplication.instance.tempDevice.Name;
        }
        activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_NETWORK_CONFIG);
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            // Clears a loading indicator that a pending scan may still be showing.
            WAApplication.instance.showLoading(getActivity(), false, null);
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING, false);
        }
    }
}

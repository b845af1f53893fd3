/*
 * Drives the network-picking page of the direct setup. Each time the view is created it asks the
 * current setup speaker (WAApplication.instance.tempDevice) for its Wi-Fi scan, retries a failed
 * scan, and fills the list on the main thread. The kept networks and their shown names are built
 * side by side, so a list position indexes the networks field directly. Tapping an entry opens a
 * password dialog pre-filled from PasswordStore, and confirming saves the password and hands the
 * network to the activity before the step changes. Back hides any loading indicator and returns to
 * the ready step.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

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
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.storage.PasswordStore;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度直连-选择网络: with the phone on the speaker's hotspot, lists the Wi-Fi networks the speaker
 * sees and asks for the password of the one picked. The network goes to
 * LinkDeviceAddActivity.selectedModel and its password to the password store (under the network's
 * hex name), then the configuration step starts.
 */
public class FragBaiduDirectChooseNetwork extends FragBaiduLinkBase {

    /** How many times a failed scan is repeated before the list is left empty. */
    private static final int MAX_SCAN_RETRIES = 3;

    private View rootView = null;
    private TextView deviceNameText;
    private TextView labelText;
    private TextView refreshButton;
    private ListView networkList;
    /**
     * Networks with a readable name, in the same order as the adapter's names; onItemClick relies
     * on that order to map a position back to its ApInfo.
     */
    private final List<ApInfo> networks = new ArrayList<>();
    /**
     * Scan callbacks may arrive off the main thread, so every list update and retry is posted
     * through this handler.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private PasswordStore passwordStore;
    /**
     * Failed scans in a row. A success resets it, and so does Refresh, so each fresh attempt gets
     * the full MAX_SCAN_RETRIES.
     */
    private int scanRetries = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because askPassword both reads and writes saved
        // passwords.
        passwordStore = new PasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated; the lookups, listeners, theme and
        // a new scan still run each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_choose_network, null);
        }
        initViews();
        setListeners();
        applyTheme(rootView);
        labelText.setTextColor(ThemeColors.textColor);
        deviceNameText.setTextColor(ThemeColors.textColor);
        setupNavButtons(rootView);
        // A scan starts on every onCreateView, so coming back to this page reloads the list.
        scanNetworks();
        return rootView;
    }

    public void initViews() {
        setTitleText(rootView, SkinHelper.lookupString("adddevice_setup").toUpperCase());
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);
        deviceNameText = (TextView) rootView.findViewById(R.id.tv_dev_name);
        labelText = (TextView) rootView.findViewById(R.id.tv_label0);
        refreshButton = (TextView) rootView.findViewById(R.id.tv_refresh);
        networkList = (ListView) rootView.findViewById(R.id.vlist);

        // With no setup speaker the name is left blank, and scanNetworks then does nothing either.
        deviceNameText.setText(WAApplication.instance.tempDevice != null ? WAApplication.instance.tempDevice.Name : "");
        labelText.setText(SkinHelper.lookupString("adddevice_Choose_the_Wi_Fi_network_for_your_speaker"));
        refreshButton.setText(SkinHelper.lookupString("adddevice_Refresh"));
    }

    public void setListeners() {
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh starts a new round of up to MAX_SCAN_RETRIES + 1 requests instead of
                // continuing an exhausted count.
                scanRetries = 0;
                scanNetworks();
            }
        });
        networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the tap inside the networks built by the last showNetworks.
                if (position < networks.size()) {
                    askPassword(networks.get(position));
                }
            }
        });
    }

    /** Asks the speaker for the networks it sees, again up to MAX_SCAN_RETRIES times on failure. */
    private void scanNetworks() {
        // Without a speaker no request is made and no loading indicator is shown, so the list
        // keeps what it had.
        if (WAApplication.instance.tempDevice == null) {
            AppLogger.log("XIAODUZHIJIA_LINK", getTagName() + "no speaker to scan with");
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
                AppLogger.log("XIAODUZHIJIA_LINK", getTagName() + "scanWifiList failed: " + throwable);
                // With MAX_SCAN_RETRIES at 3 there are at most four requests. Failures one to
                // three raise the count to 3 and rescan, and the fourth finds 3 < 3 false and
                // shows an empty list.
                if (scanRetries < MAX_SCAN_RETRIES) {
                    scanRetries++;
                    uiHandler.post(() -> scanNetworks());
                } else {
                    // showNetworks(null) still hides the loading indicator, so the page is not
                    // left blocked.
                    uiHandler.post(() -> showNetworks(null));
                }
            }
        });
    }

    private void showNetworks(List<ApInfo> apList) {
        // The posted update can run after the fragment is detached; without an activity there is
        // nothing to update.
        if (getActivity() == null) {
            return;
        }
        WAApplication.instance.showLoading(getActivity(), false, null);
        // Cleared while names is rebuilt from scratch, so the positions of the two lists stay
        // aligned.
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
        // A new adapter replaces the old rows; an empty names list shows an empty list.
        networkList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    private void askPassword(final ApInfo ap) {
        final EditText passwordInput = new EditText(getActivity());
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setHint(SkinHelper.lookupString("adddevice_Password"));
        // Looked up under the hex SSID, the same key savePassword uses below, so a password typed
        // once is offered next time.
        String saved = passwordStore.getPassword(ap.ssid);
        if (saved != null) {
            passwordInput.setText(saved);
        }
        // Cancel has no listener and only closes the dialog; nothing is saved or selected.
        new AlertDialog.Builder(getActivity())
                .setTitle(ByteStringUtils.hexToText(ap.ssid))
                .setMessage(SkinHelper.lookupString("adddevice_Please_enter_a_password_for_this_network"))
                .setView(passwordInput)
                .setNegativeButton(SkinHelper.lookupString("adddevice_Cancel"), null)
                .setPositiveButton(SkinHelper.lookupString("adddevice_Next"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The password is stored as typed, even when the field is empty.
                        passwordStore.savePassword(ap.ssid, passwordInput.getText().toString());
                        // A static field, so the chosen network stays reachable after this
                        // fragment is gone.
                        LinkDeviceAddActivity.selectedModel = ap;
                        if (getActivity() != null) {
                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_CONFIGURATION);
                        }
                    }
                })
                .show();
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            // Hides a loading indicator that a scan may still be showing before the page is left.
            WAApplication.instance.showLoading(getActivity(), false, null);
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_READY, false);
        }
    }
}

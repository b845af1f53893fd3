/*
 * Runs one step of the device-add flow: it asks the device held in
 * WAApplication.instance.tempDevice for its properties, takes the hex-decoded essid as the
 * device's current network, and then asks the same device to scan for Wi-Fi networks. The scan
 * result gets a placeholder for the current network if the scan lacks it, drops entries whose
 * bssid WifiHelper.isDeviceBssid flags, and is sorted. It is then shown in the list with the
 * current network preselected. The Continue button checks that the phone is on the network named
 * by LinkDeviceAddActivity.lastLoaderTag. It then moves to the connecting step or the password
 * step, depending on the selected entry's encryption. The callbacks, the swipe-refresh listener
 * and the main-thread handler share the refreshing flag, connectedSsid and the loading dialog.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.WifiConfigAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragDirectEZ3SelectIntentWiFi extends FragDirectLinkBase {
    View rootView;
    TextView titleLabel, subtitleLabel;
    ListView listView;
    WifiConfigAdapter adapter;
    Button continueButton;

    RefreshLayout refreshLayout;

    DeviceItem selectedDevice = null;

    /**
     * Set by a swipe before the delayed reload and cleared by handler message 0; while true,
     * requestDeviceProperty does not show the loading dialog.
     */
    boolean refreshing = false;

    /**
     * Decoded essid from the last successful property fetch; stays empty until then and drives
     * both the placeholder entry and the preselection.
     */
    private String connectedSsid = "";

    LoadingDialog loadingDialog = null;

    /**
     * Bound to the main looper so that work posted from the network callbacks touches views on the
     * UI thread; message 0 ends the refresh state and spinner, message 1 dismisses the loading
     * dialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    refreshing = false;

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                case 1:
                    if (FragDirectEZ3SelectIntentWiFi.this.loadingDialog != null && FragDirectEZ3SelectIntentWiFi.this.loadingDialog.isShowing()) {
                        FragDirectEZ3SelectIntentWiFi.this.loadingDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created up front; requestDeviceProperty also rebuilds it if it is null, so either path
        // leaves a dialog to show.
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        loadingDialog.setMessage(SkinHelper.lookupString("adddevice_Loading____"), ThemeColors.dialogTextColor);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, but the lookups, listeners and a new
        // property request below still run on every onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_select_intent_wifi, null);
        }

        // loadEntries must run first: it finds listView, continueButton and refreshLayout, which
        // bindListeners dereferences, and it also starts the first fetch.
        loadEntries();
        bindListeners();

        loadSelectedDevice();

        initPageView(rootView);
        return rootView;
    }

    public void loadEntries() {
        /*
         * title_bar
         */
        titleLabel = (TextView) rootView.findViewById(R.id.tv_label1);
        subtitleLabel = (TextView) rootView.findViewById(R.id.tv_label2);
        setHeaderRightVisible(rootView, false);
        setHeaderLeftVisible(rootView, false);
        setHeaderTitle(rootView, SkinHelper.lookupString("adddevice_Speaker_network").toUpperCase());

        listView = (ListView) rootView.findViewById(R.id.vlist);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        continueButton.setText(SkinHelper.lookupString("adddevice_Continue"));

        // The adapter survives view recreation, so its list and selected position carry over until
        // the next successful scan replaces them.
        if (adapter == null) {
            adapter = new WifiConfigAdapter(getActivity());
        }

        if (titleLabel != null)
            FontManager.setTextWithStyle(titleLabel, SkinHelper.lookupString("adddevice_Please_choose_from_the_list_of_available_networks"), 0);

        if (subtitleLabel != null) {
            String str1 = SkinHelper.lookupString("title_dev_add");
            String str2 = SkinHelper.lookupString("adddevice_____requires_a_2_4GHz_network_");
            // str2 is a format pattern that receives str1 as its argument.
            String textString = String.format(str2, str1);

            FontManager.setTextWithStyle(subtitleLabel, textString, 0);
        }


        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);

        // The initial load shows the loading dialog; swipe reloads pass false instead.
        requestDeviceProperty(true);
    }

    public void bindListeners() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Set before the delayed request so requestDeviceProperty skips the dialog
                    // while the swipe spinner is already visible.
                    refreshing = true;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestDeviceProperty(false);
                        }
                    }, 500);
                }
            });

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // The list only has this adapter after showApList has set it; a tap stores the
                // chosen entry in the shared static selectedModel, which the later steps read.
                WifiConfigAdapter adapter = (WifiConfigAdapter) listView.getAdapter();
                LinkDeviceAddActivity.selectedModel = adapter.getWifiList().get(pos);
                adapter.setSelectedPosition(pos);
                adapter.notifyDataSetChanged();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means nothing is selected, and the button then does nothing; showApList sets
                // -1 when the current network is absent from the final list.
                if (adapter.getSelectedPosition() != -1) {
                    // Quotes are trimmed from the phone's SSID before comparing it with
                    // lastLoaderTag; on a mismatch only a toast appears, and the step does not
                    // change.
                    String connectedSSID = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
                    if (!LinkDeviceAddActivity.lastLoaderTag.equals(connectedSSID)) {
                        String strIsNext = SkinHelper.lookupString("adddevice_Please_reconnect");
                        String strSSID = LinkDeviceAddActivity.lastLoaderTag;
                        String strSetup = SkinHelper.lookupString("adddevice_to_continue_configure_process");
                        String strToast = strIsNext + " " + strSSID + " " + strSetup;
                        WAApplication.instance.showToast(getActivity(), true, strToast);
                    } else {
                        // Only encry "NONE" skips the password step, and currentPassword is then
                        // filled with a device Name. The placeholder entry has encry "", so
                        // selecting it leads to the password step.
                        if (LinkDeviceAddActivity.selectedModel.encry.equals("NONE")) {
                            if (WAApplication.instance.selectedDevice != null) {
                                ((LinkDeviceAddActivity) getActivity()).currentPassword = WAApplication.instance.selectedDevice.Name;
                            } else {
                                ((LinkDeviceAddActivity) getActivity()).currentPassword = WAApplication.instance.tempDevice.Name;
                            }
                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECTING);
                        } else {
                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD);
                        }
                    }
                }
            }
        });
    }

    public void loadSelectedDevice() {
        selectedDevice = WAApplication.instance.tempDevice;
    }

    private void requestDeviceProperty(boolean showLoading) {
        // The dialog appears only for an initial load (showLoading true) that is not a swipe
        // refresh; the fetch below runs in either case.
        if (!refreshing) {
            if (showLoading) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
                    loadingDialog.setMessage(SkinHelper.lookupString("adddevice_Loading____"), ThemeColors.dialogTextColor);
                }

                loadingDialog.show();
            }
        }

        // Without a device there is nothing to query, so the dialog is dismissed through message 1
        // and no callback will follow.
        if (WAApplication.instance.tempDevice == null) {
            handler.sendEmptyMessage(1);
            return;
        }

        DeviceCommands.fetchDeviceProperty(WAApplication.instance.tempDevice, devicePropertyCallback);
    }

    DeviceCommands.PropertyCallback devicePropertyCallback = new DeviceCommands.PropertyCallback() {
        // Retry counter kept per callback object and reset on success. Because the test is <= 3,
        // failures at counts 0, 1, 2 and 3 retry, so there are four retries. The fifth failure in
        // a row gives up.
        int retryCount = 0;

        @Override
        public void onSuccess(String baseUrl, DeviceProperty property) {
            retryCount = 0;

            // The device reports its essid hex-encoded, and it is decoded here so it can be
            // compared with decoded scan SSIDs.
            String essid = ByteStringUtils.hexToText(property.essid);
            connectedSsid = essid;
            AppLog.instance.log("DIRECT-LINK", getTagName() + " requestDeviceProperty onSuccess: " + connectedSsid);

            // The scan is requested only after connectedSsid is known, because showApList needs it
            // to insert the placeholder and preselect.
            requestApList();
        }

        @Override
        public void onFailure(Throwable error) {
            // Returns early only when both the handler and the activity are gone.
            if (handler == null && getActivity() == null) {
                return;
            }

            if (retryCount <= 3) {
                retryCount += 1;
                DeviceCommands.fetchDeviceProperty(WAApplication.instance.tempDevice, this);
            } else {
                AppLog.instance.log("DIRECT-LINK", getTagName() + " requestDeviceProperty onFailed > 3 " + error.getLocalizedMessage());

                // After giving up, the refresh state is ended, the dialog dismissed and the
                // refresh layout hidden, all from the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(1);
                        setRefreshVisible(false);
                    }
                });
            }
        }
    };

    DeviceCommands.WifiListCallback apListCallback = new DeviceCommands.WifiListCallback() {
        int retryCount = 0;

        @Override
        public void onSuccess(String baseUrl, List<ApInfo> wifiList) {
            retryCount = 0;

            if (handler == null && getActivity() == null) {
                return;
            }
            AppLog.instance.log("DIRECT-LINK", getTagName() + " requestDeviceAplist onSuccess aplist.size:" + (wifiList == null ? 0 : wifiList.size()));

            // A non-empty scan goes on to be displayed; a null or empty one hides the list area
            // and ends the loading state.
            if (wifiList != null && wifiList.size() > 0) {
                if (connectedSsid != null) {
                    showApList(connectedSsid, wifiList);
                }
            } else {
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshVisible(false);
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (handler == null && getActivity() == null) {
                return;
            }

            if (retryCount <= 3) {
                retryCount += 1;
                // Retries rescan with this same callback object, so retryCount keeps counting
                // across the attempts.
                DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, this);
            } else {
                AppLog.instance.log("DIRECT-LINK", getTagName() + " requestDeviceAplist onFailed > 3 " + error.getLocalizedMessage());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshVisible(false);
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(1);
                    }
                });
            }

        }
    };

    private void requestApList() {
        DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, apListCallback);
    }

    private void setRefreshVisible(boolean visible) {
        // INVISIBLE keeps the layout's space, so the page does not reflow when the list is hidden.
        refreshLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showApList(final String connectedSsid, final List<ApInfo> apList) {
        // Ends the refresh state before the list is rebuilt, while the dialog stays until message
        // 1 at the end.
        handler.sendEmptyMessage(0);
        handler.post(new Runnable() {
            @Override
            public void run() {

                setRefreshVisible(true);

                boolean exist = false;

                for (int i = 0; i < apList.size(); i++) {
                    String ssid = ByteStringUtils.hexToText(apList.get(i).ssid);
                    if (connectedSsid.equals(ssid)) {
                        exist = true;
                        break;
                    }
                }

                // the device's current network is missing from the scan: add a placeholder entry
                if (!exist && connectedSsid != null && connectedSsid.length() > 0) {
                    // The placeholder's ssid is hex-encoded like scanned entries so the same
                    // decoding matches it. Its rssi of 100 ranks it above entries with lower rssi.
                    // It is inserted at the front of the callback's list, which therefore has to
                    // accept additions.
                    ApInfo apInfo = new ApInfo();
                    apInfo.ssid = ByteStringUtils.bytesToHex(connectedSsid);
                    apInfo.bssid = "00:00:00:00:00:01";
                    apInfo.rssi = 100;
                    apInfo.channel = 1;
                    apInfo.auth = "OPEN";
                    apInfo.encry = "";
                    apList.add(0, apInfo);
                }

                ArrayList<ApInfo> list = new ArrayList<>();
                for (int i = 0; i < apList.size(); i++) {
                    ApInfo apInfo = apList.get(i);
                    ByteStringUtils.hexToText(apList.get(i).ssid);
                    // Entries whose bssid isDeviceBssid reports true are left out of the displayed
                    // list.
                    if (!WifiHelper.isDeviceBssid(apList.get(i).bssid))
                        list.add(apInfo);
                }

                ApInfo[] sortApList = list.toArray(new ApInfo[0]);

                // For each slot i, any later entry with higher rssi is swapped in, giving
                // descending rssi. Example: rssi -40, -70, -50: at i=1, -70 < -50 swaps, giving
                // -40, -50, -70. When rssi is equal, the entry with the greater hex ssid string
                // moves to slot i.
                for (int i = 0; i < sortApList.length; i++) {
                    for (int j = i; j <= sortApList.length - 1; j++) {
                        if (sortApList[i].rssi < sortApList[j].rssi) {
                            ApInfo tmpAp = sortApList[i];
                            sortApList[i] = sortApList[j];
                            sortApList[j] = tmpAp;
                        } else if (sortApList[i].rssi == sortApList[j].rssi && sortApList[i].ssid.compareTo(sortApList[j].ssid) < 0) {
                            ApInfo tmpAp = sortApList[j];
                            sortApList[j] = sortApList[i];
                            sortApList[i] = tmpAp;
                        }
                    }
                }

                // Arrays.asList gives a fixed-size list backed by the sorted array.
                adapter.setWifiList(Arrays.asList(sortApList));
                adapter.setSsid(connectedSsid);

                // The preselection comes from matching the decoded SSID and is -1 when the current
                // network was filtered out or is empty and never added.
                int selectedIndex = indexOfSsid(adapter.getWifiList(), connectedSsid);
                adapter.setSelectedPosition(selectedIndex);

                ((Activity) listView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                        selectConnectedSsid();
                    }
                });

                // Dismisses the loading dialog once the list has been handed to the view.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Compares the already decoded ssid with each entry after hex decoding; returns -1 for a null or
     * empty list or no match.
     */
    private int indexOfSsid(List<ApInfo> list, String ssid) {
        if (list == null || list.size() == 0) {
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            ApInfo info = list.get(i);
            // ssid must be non-null here, because equals is called on it.
            if (ssid.equals(ByteStringUtils.hexToText(info.ssid))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Matches entries after trimming quotes on both sides. Each match sets selectedModel and
     * checks and scrolls to its row, so when several entries match, the last one wins.
     */
    private void selectConnectedSsid() {
        WifiConfigAdapter adapter = (WifiConfigAdapter) listView.getAdapter();

        List<ApInfo> list = adapter.getWifiList();

        for (ApInfo wifi : list) {
            String ssid = ByteStringUtils.hexToText(wifi.ssid);
            if (connectedSsid != null && WAApplication.trimQuotes(connectedSsid).equals(WAApplication.trimQuotes(ssid))) {

                LinkDeviceAddActivity.selectedModel = wifi;
                int pos = list.indexOf(wifi);
                View firstItem = listView.getChildAt(0);
                // Reusing the first visible child's top offset keeps the scroll position steady
                // while the matching row is brought to the top.
                int top = (firstItem == null) ? 0 : firstItem.getTop();
                listView.setItemChecked(pos, true);
                listView.setSelectionFromTop(pos, top);
            }
        }
    }
}

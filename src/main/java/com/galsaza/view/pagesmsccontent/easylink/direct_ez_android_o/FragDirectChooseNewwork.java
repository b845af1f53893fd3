/*
 * Shows the Wi-Fi networks a speaker in direct-link setup can see, so the user can pick one for it
 * to join. A scan runs in two steps: fetchDeviceProperty reads the device's current network name
 * into essid and essidHex, and its success callback then calls scanWifiList. Each of the two
 * callbacks retries on failure and, after too many failures in a row, hides the list. showAplist
 * turns the scan result into a filtered, sorted adapter on the main thread. Messages 0 and 1 on
 * uiHandler end the pull-to-refresh state and close the loading dialog. Picking a row stores that
 * network in LinkDeviceAddActivity.selectedModel and opens the password screen.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.galsaza.utils.AudioUtils;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.ThemeColors;
import android.view.WindowManager;

public class FragDirectChooseNewwork extends FragDirectLinkBase {

    private View                     rootView;
    RelativeLayout           backgroundLayout;
    TextView                 refreshButton;
    public RefreshLayout           refreshLayout;
    ListView                 listView;
    private TextView                 deviceNameView;

    private TextView                 labelView      = null;
    private Activity                 activity;
    DeviceItem     currentDevice = null;

    /**
     * True while a pull-to-refresh scan is pending; it keeps requestScan(true) from also showing
     * the dialog, and message 0 clears it.
     */
    boolean         loading      = false;
    LoadingDialog     loadingDialog = null;
    WifiConfigAdapter adapter;
    /**
     * The device's current network name as text, set by propertyCallback; showAplist only runs
     * while this is non-null, and the matching entry is the one that gets highlighted.
     */
    String essid;
    /**
     * The same name as a hex string; showAplist uses it as the ssid of the entry it inserts when
     * the scan did not report the current network.
     */
    String essidHex;

    /**
     * Bound to the main looper, so callbacks that arrive on other threads can stop the spinner and
     * dismiss the dialog through it.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // loading finished, stop the refresh indicator
                    loading = false;
                    if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    break;
                case 1: // hide the loading dialog
                    if (loadingDialog != null&&loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    DeviceCommands.PropertyCallback propertyCallback = new DeviceCommands.PropertyCallback() {
        private int retryCount = 0;
		@Override
		public void onSuccess(String arg1, DeviceProperty proper) {
            this.retryCount = 0;
            // Both names must be set before the network list arrives, which is why the list scan
            // is only started from here.
            String str = ByteStringUtils.hexToText(proper.essid);
            essidHex = ByteStringUtils.bytesToHex(proper.essid);
            essid = str;
            AppLog.logger.log("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceProperty onSuccess: " + essid);
            requestDeviceAplist();
		}

        @Override
        public void onFailure(Throwable error) {
            // Gives up without retrying only when both uiHandler and the activity are null.
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            // The counter goes back to zero only on success; failures seen at counts 0 to 3 retry,
            // so after the first call up to four retries run and the fifth failure in a row gives
            // up.
            if (this.retryCount <= 3) {
                this.retryCount++;
                DeviceCommands.fetchDeviceProperty(WAApplication.instance.tempDevice, this);
            } else {
                AppLog.logger.log("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceProperty onFailed > 3 " + error.getLocalizedMessage());
                // Posted so that setListVisible changes views on the main thread; hiding the list
                // shows the refresh button so the user can scan again.
                uiHandler.post(() -> {
                    uiHandler.sendEmptyMessage(0);
                    uiHandler.sendEmptyMessage(1);
                    setListVisible(false);
                });
            }
        }
	};
	
	DeviceCommands.WifiListCallback aplistCallback = new DeviceCommands.WifiListCallback() {
        private int retryCount = 0;
		@Override
		public void onSuccess(String source, List<ApInfo> aplist) {
            this.retryCount = 0;
            if (uiHandler == null && getActivity() == null) {
                return;
            }
			AppLog.logger.log("DIRECT-LINK"," FragDirectChooseNewwork  requestDeviceAplist onSuccess aplist.size:"+(aplist == null?0:aplist.size()));
            // An empty or null list, or no essid yet, leaves the list untouched and only ends the
            // refresh state and hides the dialog.
            if (aplist != null && aplist.size() > 0 && FragDirectChooseNewwork.this.essid != null) {
                // showAplist posts its own work to uiHandler, so this branch can run on any
                // thread.
                FragDirectChooseNewwork.this.showAplist(FragDirectChooseNewwork.this.essid, aplist);
            } else {
                uiHandler.sendEmptyMessage(0);
                uiHandler.sendEmptyMessage(1);
            }
		}

        @Override
        public void onFailure(Throwable error) {
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            // Same retry rule as the property callback: up to four rescans, then the list is
            // hidden and both the spinner and the dialog are ended.
            if (this.retryCount <= 3) {
                this.retryCount++;
                DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, this);
            } else {
                AppLog.logger.log("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceAplist onFailed > 3 " + error.getLocalizedMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FragDirectChooseNewwork.this.setListVisible(false);
                        FragDirectChooseNewwork.this.uiHandler.sendEmptyMessage(0);
                        FragDirectChooseNewwork.this.uiHandler.sendEmptyMessage(1);
                    }
                });
            }
		}
	};
	
	public FragDirectChooseNewwork() {
	}

    Runnable aplistRunnable = () -> WAApplication.instance.showLoading(getActivity(), false, null);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // ADJUST_PAN pans the window instead of resizing the layout when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        this.loadingDialog.setMessage(SkinHelper.lookupString("adddevice_Loading____"), ThemeColors.loadingColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!(this.uiHandler == null || getActivity() == null)) {
            // Drops queued spinner and dialog messages and any delayed rescan posted by
            // pull-to-refresh, so work queued before the pause does not run after this resume.
            this.uiHandler.removeCallbacksAndMessages(null);
            this.uiHandler.removeCallbacks(this.aplistRunnable);
        }
    }

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle bundle) {

		// The view is inflated once and kept, but the setup calls below run on each onCreateView,
		// and each of them starts a new scan.
		if (rootView==null) {
			rootView = layoutInflater.inflate(R.layout.frag_direct_choose_network, null);
		}

		activity = getActivity();

		// Order matters: loadEntries looks up the views that bindListeners and loadDevice use, and
		// it also starts the first scan with the dialog shown.
		loadEntries();
		bindListeners();
		loadDevice();
        setupNavButtons(rootView);
		return rootView;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.logger.log("DIRECT-LINK", " FragDirectChooseNewwork onDestroyView");
    }

    public void loadEntries() {
        this.refreshButton = (TextView) this.rootView.findViewById(R.id.tv_refresh);
        this.backgroundLayout = (RelativeLayout) this.rootView.findViewById(R.id.relayout_bg);
        this.refreshLayout = (RefreshLayout) this.rootView.findViewById(R.id.swipe_layout);
        this.listView = (ListView) this.rootView.findViewById(R.id.vlist);
        this.deviceNameView = (TextView) this.rootView.findViewById(R.id.tv_dev_name);
        this.labelView = (TextView) this.rootView.findViewById(R.id.tv_label0);
        setPrevVisible(this.rootView, false);
        setNextVisible(this.rootView, false);
        setTitleText(this.rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));
        if (this.labelView != null) {
            FontManager.setTextWithStyle(this.labelView, SkinHelper.lookupString("adddevice_Choose_the_Wi_Fi_network_for_your_speaker"), 0);
        }
        requestScan(true);
    }

    public void bindListeners() {
        if (this.refreshButton != null) {
            this.refreshButton.setOnClickListener(view -> requestScan(true));
        }
        if (this.refreshLayout != null) {
            // loading is set first so that the delayed requestScan(false) runs without the dialog;
            // the 500 ms delay is posted on uiHandler, so onResume can cancel it.
            this.refreshLayout.setOnRefreshListener(() -> {
                loading = true;
                uiHandler.postDelayed(() -> requestScan(false), 500L);
            });
        }
        this.listView.setOnItemClickListener((parent, view, position, id) -> {
            WifiConfigAdapter listAdapter = (WifiConfigAdapter) listView.getAdapter();
            // The choice goes into the static selectedModel, which the connect-failed page reads
            // later; position indexes the adapter's sorted list, not the raw scan order.
            LinkDeviceAddActivity.selectedModel = listAdapter.getWifiList().get(position);
            Log.d("CONNSSAA", listAdapter.getWifiList().get(position).ssid);
            listAdapter.setSelectedPosition(position);
            listAdapter.notifyDataSetChanged();
            FragDirectInputPassword passwordFrag = new FragDirectInputPassword();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(passwordFrag, false);
        });
    }

    public void loadDevice() {
        DeviceItem temp = WAApplication.instance.tempDevice;
        if (temp != null && this.deviceNameView != null) {
            FontManager.setTextWithStyle(this.deviceNameView, temp.Name, 0);
        }
        // currentDevice is stored even when tempDevice is null; the name view is filled only when
        // both the device and the view exist.
        this.currentDevice = temp;
        applyTheme();
        AudioUtils.setMusicVolumeControl(getActivity());
    }

    public void applyTheme() {
        if (this.rootView != null) {
            this.labelView.setTextColor(ThemeColors.labelTextColor);
            applyTheme(this.rootView);
        }
    }

    private void requestScan(boolean upToDown) {
        // The dialog is shown only for a user-started scan (upToDown true) while no
        // pull-to-refresh is running; with no device there is nothing to query, so message 1 just
        // closes the dialog again.
        if (!this.loading && upToDown) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
                this.loadingDialog.setMessage(SkinHelper.lookupString("adddevice_Loading____"), ThemeColors.loadingColor);
            }
            this.loadingDialog.show();
        }
        if (WAApplication.instance.tempDevice == null) {
            this.uiHandler.sendEmptyMessage(1);
        } else {
            DeviceCommands.fetchDeviceProperty(WAApplication.instance.tempDevice, this.propertyCallback);
        }
    }

    /**
     * Second step of a scan, called from propertyCallback once essid is known.
     */
    final void requestDeviceAplist() {
        DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, this.aplistCallback);
    }

	private void setListVisible(boolean shown) {
        // The two views swap: a shown list hides the refresh button, and a hidden list, after the
        // retries fail, reveals it.
        this.backgroundLayout.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        this.refreshButton.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
	}

    private void showAplist(String essid, List<ApInfo> aplist) {
        // Captured before posting so that the inserted entry uses the hex name read for this scan.
        final String currentHex = this.essidHex;
        // Ends the refresh state at once; the list itself is built in the runnable posted next.
        this.uiHandler.sendEmptyMessage(0);
        this.uiHandler.post(() -> {
            setListVisible(true);
            adapter = new WifiConfigAdapter(getActivity());
            boolean found = false;
            // Scan SSIDs come as hex, so each one is decoded before it is compared with the text
            // essid.
            for (int i = 0; i < aplist.size(); i++) {
                if (essid.equals(ByteStringUtils.hexToText(aplist.get(i).ssid))) {
                    found = true;
                    break;
                }
            }
            // keep the device's current network in the list even when the scan did not report it
            if (!found && essid != null && essid.length() > 0) {
                // Its fixed rssi of 100 puts it ahead of every scanned entry with a lower rssi
                // after sorting, and its BSSID passes the prefix filter below.
                ApInfo current = new ApInfo();
                current.ssid = currentHex;
                current.bssid = "00:00:00:00:00:01";
                current.rssi = 100;
                current.channel = 1;
                current.auth = "OPEN";
                current.encry = "";
                aplist.add(0, current);
            }
            List<ApInfo> filtered = new ArrayList<>();
            for (int i = 0; i < aplist.size(); i++) {
                ApInfo item = aplist.get(i);
                ByteStringUtils.hexToText(aplist.get(i).ssid);
                String bssid = aplist.get(i).bssid;
                // skip entries without a BSSID or with one of these BSSID prefixes
                if (!StringUtils.isBlank(bssid) && !bssid.startsWith("00:22:6c") && !bssid.startsWith("00:25:92")
                        && !bssid.startsWith("0:22:6c") && !bssid.startsWith("0:25:92")) {
                    filtered.add(item);
                }
            }
            ApInfo[] sorted = filtered.toArray(new ApInfo[0]);
            // order by signal strength, ties by SSID
            for (int i = 0; i < sorted.length; i++) {
                // j scans from i, and any entry with a higher rssi is swapped into slot i, which
                // gives descending rssi; for example, rssi 40, 70, 55 becomes 70, 40, 55 after i=0
                // and 70, 55, 40 after i=1. On equal rssi, the hex SSID that compares greater
                // moves into slot i.
                for (int j = i; j <= sorted.length - 1; j++) {
                    if (sorted[i].rssi < sorted[j].rssi) {
                        ApInfo swap = sorted[i];
                        sorted[i] = sorted[j];
                        sorted[j] = swap;
                    } else if (sorted[i].rssi == sorted[j].rssi && sorted[i].ssid.compareTo(sorted[j].ssid) < 0) {
                        ApInfo swap = sorted[j];
                        sorted[j] = sorted[i];
                        sorted[i] = swap;
                    }
                }
            }
            // Arrays.asList gives a fixed-size list backed by the sorted array.
            adapter.setWifiList(Arrays.asList(sorted));
            adapter.setSsid(essid);
            // findSsidIndex returns -1 when no entry matches, which is passed on as the selected
            // position.
            adapter.setSelectedPosition(findSsidIndex(adapter.getWifiList(), essid));
            ((Activity) listView.getContext()).runOnUiThread(() -> listView.setAdapter(adapter));
            uiHandler.sendEmptyMessage(1);
        });
    }

    /**
     * Returns the first index whose hex-decoded SSID equals id decoded the same way, or -1 for a
     * null or empty list or when nothing matches.
     */
    private int findSsidIndex(List<ApInfo> aplist, String id) {
        if (aplist == null || aplist.size() == 0) {
            return -1;
        }
        for (int i = 0; i < aplist.size(); i++) {
            ApInfo apinfo = aplist.get(i);
            if (ByteStringUtils.hexToText(id).equals(ByteStringUtils.hexToText(apinfo.ssid))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public void goNext() {
        super.goNext();
    }

    @Override
    public void onShow() {
        AppLog.logger.log("DIRECT-LINK", " FragDirectChooseNewwork  wifiContented...");
        if (WAApplication.instance.isOnline) {
            AppLog.logger.log("DIRECT-LINK", " FragDirectChooseNewwork  is not wiimu wifi");
            return;
        }
        AppLog.logger.log("DIRECT-LINK", " FragDirectChooseNewwork  is wiimu wifi");
        requestScan(false);
    }

    @Override
    public void onHide() {
        AppLog.logger.log("DIRECT-LINK", " FragDirectChooseNewwork  wifiDiscontented...");
    }
}

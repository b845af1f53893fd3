/*
 * Fragment for the direct-link setup step in which the user picks the Wi-Fi network a device being
 * set up should join and types its password. setupViews starts a scan. If connectedSsid is still
 * unknown, the device property is fetched first to learn the device's current essid, and only then
 * is the device asked for its access-point list. The results are filtered, sorted by signal and
 * shown, with the current network preselected and any cached password filled in. Handler messages
 * 0 and 1 end the pull-refresh state and dismiss the loading dialog. Continue checks that the
 * phone is still on LinkDeviceAddActivity.pendingSsid and hands control to
 * FragFabriqDirectConnecting through the hosting LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.adapter.WifiConfigAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.AudioUtils;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragFabriqDirectStep3 extends FragDirectLinkBase {
    private View rootView;
    private ImageView stepImage = null;
    TextView refreshText;
    private ToggleButton showPasswordToggle;

    private EditText passwordInput;

    RelativeLayout backgroundLayout;
    private ListView deviceList;
    private WifiConfigAdapter apAdapter;
    TextView passwordHint;
    TextView labelText;
    private PasswordStore passwordStore;

    public RefreshLayout refreshLayout;

    /**
     * True while a pull-to-refresh is running, so startScan skips the modal loading dialog;
     * handler message 0 clears it.
     */
    private boolean refreshing = false;

    private Button continueButton;

    private TextView cancelText;

    private Activity activity;

    private WifiConnector wifiConnector;

    /**
     * Decoded text form of the device's essid, set by propertyCallback; while it is empty every
     * scan first re-fetches the device property.
     */
    private String connectedSsid;

    /**
     * Second PasswordStore, keyed by the hex ssid taken straight from the list entries, whereas
     * passwordStore is keyed by the decoded text form.
     */
    private PasswordStore passwordCache;

    /**
     * Copied from the temp device's uuid each time connectToAp runs past its null check.
     */
    String deviceUuid = "";

    DeviceItem device = null;

    /**
     * Last text read from passwordInput by connectToAp for an encrypted network.
     */
    private String password;

    Resources resources = WAApplication.instance.getResources();

    /**
     * Created in onCreate so that the first startScan, which runs from onCreateView, already has a
     * dialog; startScan recreates it if it is null.
     */
    LoadingDialog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan rather than resize, so the soft keyboard slides the window over the password field
        // instead of shrinking the list layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        passwordCache = new PasswordStore(getActivity());
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        loadingDialog.setMessage(SkinHelper.lookupString("adddevice_Loading____"), ThemeColors.loadingTextColor);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused if the fragment's view is recreated; it is inflated without
        // a parent so the container can attach it.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_step3, null);

        activity = getActivity();
        // setupViews must run first because the later calls dereference the views it finds; it
        // also starts the first scan, which relies on loadingDialog and handler already existing.
        setupViews();
        setListeners();
        initState();
        initHeader(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops every pending message and runnable, so a stale refresh-stop, dialog-dismiss or
        // setListVisible post does not run after resuming.
        if (handler != null && getActivity() != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(dismissLoadingTask);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.log("DIRECT-LINK", " FragFabriqDirectStep3 onDestroyView");
    }

    public void setupViews() {
        stepImage = (ImageView) rootView.findViewById(R.id.vimg1);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        deviceList = (ListView) rootView.findViewById(R.id.vlist);
        passwordHint = (TextView) rootView.findViewById(R.id.password_hint);
        labelText = (TextView) rootView.findViewById(R.id.txt_lable1);

        showBackButton(rootView, false);
        showNextButton(rootView, false);
        setTitleText(rootView, SkinHelper.lookupString("SETUP"));
        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        continueButton = (Button) rootView.findViewById(R.id.setting_pwd);
        cancelText = (TextView) rootView.findViewById(R.id.vtxt_cancel);
        showPasswordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        continueButton.setText(SkinHelper.lookupString("CONTINUE"));
        cancelText.setText(SkinHelper.lookupString("Cancel Setup"));
        passwordInput.setHint(SkinHelper.lookupString("Password"));
        passwordHint.setText(SkinHelper.lookupString("Please enter your password..."));
        labelText.setText(SkinHelper.lookupString("Select your wifi network."));

        // Initial scan with the loading dialog shown (unless a refresh is already in progress).
        startScan(true);
    }

    public void setListeners() {
        if (refreshText != null) {
            refreshText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The phone's current SSID with its surrounding quotes trimmed must equal
                    // pendingSsid before a rescan is allowed; otherwise the user is told by toast
                    // to reconnect and nothing is requested.
                    String ssid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
                    if (!LinkDeviceAddActivity.pendingSsid.equals(ssid)) {
                        String connectText = SkinHelper.lookupString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.pendingSsid + " ";
                        connectText += SkinHelper.lookupString("adddevice_to_continue_configure_process");
                        Toast.makeText(getActivity(), connectText, Toast.LENGTH_LONG).show();
                    } else {
                        startScan(true);
                    }
                }

            });
        }

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSetup();
            }
        });

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Set before the delayed scan so that startScan does not also pop up the
                    // loading dialog on top of the refresh spinner; message 0 resets it when
                    // results or a final failure arrive.
                    refreshing = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startScan(false);
                        }
                    }, 500);
                }
            });
        }
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped entry in the shared static selectedModel that Continue later
                // reads; position indexes the adapter's current list, which is in the sorted order
                // built by showApList.
                LinkDeviceAddActivity.selectedModel = ((WifiConfigAdapter) deviceList.getAdapter()).getWifiList().get(position);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restorePassword();
                    }
                });
            }
        });

        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String ssid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
                    // Same reconnect check as the refresh text; a mismatch blocks the connection
                    // and shows the same toast.
                    if (!LinkDeviceAddActivity.pendingSsid.equals(ssid)) {
                        String connectText = SkinHelper.lookupString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.pendingSsid + " ";
                        connectText += SkinHelper.lookupString("adddevice_to_continue_configure_process");
                        Toast.makeText(getActivity(), connectText, Toast.LENGTH_LONG).show();
                    } else {
                        if (LinkDeviceAddActivity.selectedModel != null) {
                            Editable pe = passwordInput.getText();
                            String password = "";
                            if (pe != null) {
                                password = pe.toString();
                            }
                            if (LinkDeviceAddActivity.selectedModel != null) {
                                // Cached under the hex ssid as stored in the list entry, even when
                                // the text is empty or shorter than connectToAp accepts, so
                                // selectCurrentNetwork can refill it on the next scan.
                                passwordCache.savePassword(LinkDeviceAddActivity.selectedModel.ssid, password);
                            }
                            connectToAp(LinkDeviceAddActivity.selectedModel, activity);
                        }
                    }

                }
            });
        }

        if (showPasswordToggle != null) {
            showPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changing the input type can reset the field's state, so the field is
                    // refocused and the cursor moved to the end afterwards.
                    hideKeyboard();
                    if (isChecked) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    passwordInput.requestFocus();
                    // Places the cursor after the last character; for example, with "secret" typed
                    // the selection becomes index 6.
                    Selection.setSelection((Spannable) passwordInput.getText(), passwordInput.getText().toString().length());
                }
            });
        }
    }

    private void restorePassword() {
        // Only the literal "NONE" counts as open; any other value, including the empty string
        // given to a synthesized entry, is treated as encrypted.
        boolean isEncrypted = LinkDeviceAddActivity.selectedModel.encry.equals("NONE") ? false : true;

        if (isEncrypted) {
            // passwordStore is keyed by the decoded SSID text, matching what connectToAp saves; a
            // missing entry becomes an empty field.
            String ssid = ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
            String password = passwordStore.getPassword(ssid);
            password = password == null ? "" : password;

            FontManager.setTextWithStyle(passwordInput, password, 0);
        } else {
            FontManager.setTextWithStyle(passwordInput, "", 0);
        }
    }

    public void initState() {
        // Must run after setupViews, since applyTheme touches passwordInput and stepImage;
        // passwordStore is created here, so restorePassword relies on this having run before any
        // list tap.
        device = WAApplication.instance.tempDevice;
        applyTheme();

        passwordStore = new PasswordStore(getActivity());
        wifiConnector = new WifiConnector(getActivity());

        AudioUtils.setMusicVolumeControl(getActivity());
    }

    public void applyTheme() {
        if (rootView != null) {
            passwordInput.setTextColor(ThemeColors.inputTextColor);
            setPageBackground(rootView, new ColorDrawable(ThemeColors.pageBackgroundColor));
            setHeaderTextColor(rootView, ThemeColors.headerTextColor);
            // Uses the named skin drawable when one exists; otherwise the image view only gets a
            // transparent background.
            Drawable stepImgDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_3of4");
            if (stepImgDrawable != null) {
                stepImage.setImageDrawable(stepImgDrawable);
            } else {
                stepImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void connectToAp(ApInfo friendlyModel, Activity activity) {
        // For an open network ("NONE") the password check is skipped and the flow moves straight
        // to the connecting step.
        boolean isEncrypted = friendlyModel.encry.equals("NONE") ? false : true;

        DeviceItem item = WAApplication.instance.tempDevice;
        // Without a temp device nothing is stored and no fragment change happens.
        if (item == null)
            return;
        deviceUuid = item.uuid;
        if (isEncrypted) {
            String ssid = ByteStringUtils.hexToText(friendlyModel.ssid);
            passwordStore.getPassword(ssid);

            Editable pe = passwordInput.getText();

            if (pe != null) {
                password = pe.toString();
                // The length test reduces to at least five characters: "abcd" (4) gets the toast,
                // while "abcde" (5) is saved under the decoded SSID and moves on.
                if (password != null && password.length() > 0 && password.length() >= 5) {
                    passwordStore.savePassword(ssid, password);
                    // The device name comes from the selected device when there is one, otherwise
                    // from the temp device; it and the typed password are stored on the hosting
                    // activity for the connecting step to use.
                    if (WAApplication.instance.selectedDevice != null) {
                        ((LinkDeviceAddActivity) getActivity()).currentPassword = WAApplication.instance.selectedDevice.Name;
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).currentPassword = WAApplication.instance.tempDevice.Name;
                    }
                    ((LinkDeviceAddActivity) getActivity()).currentSsid = password;
                    // Replaces this step with the connecting fragment through the hosting
                    // LinkDeviceAddActivity; getActivity() must be that activity type or the cast
                    // throws.
                    FragFabriqDirectConnecting fragFabriqDirectConnecting = new FragFabriqDirectConnecting();
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragFabriqDirectConnecting, true);
                } else {
                    WAApplication.instance.showToast(activity, true,
                            SkinHelper.lookupString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                }
            }
        } else {
            if (WAApplication.instance.selectedDevice != null) {
                ((LinkDeviceAddActivity) getActivity()).currentPassword = WAApplication.instance.selectedDevice.Name;
            } else {
                ((LinkDeviceAddActivity) getActivity()).currentPassword = WAApplication.instance.tempDevice.Name;
            }
            FragFabriqDirectConnecting fragFabriqDirectConnecting = new FragFabriqDirectConnecting();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragFabriqDirectConnecting, true);
        }
    }

    private void startScan(boolean showLoading) {
        // The dialog is shown only for an explicit, non-refresh scan; startScan(false) from a
        // refresh or onShow leaves it hidden.
        if (!refreshing && showLoading) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
                loadingDialog.setMessage(SkinHelper.lookupString("adddevice_Loading____"), ThemeColors.loadingTextColor);
            }
            loadingDialog.show();
        }
        // With no temp device there is nothing to query, so only the dialog is dismissed (message
        // 1); any refresh spinner keeps running.
        if (WAApplication.instance.tempDevice == null) {
            handler.sendEmptyMessage(1);
            return;
        }
        // Two-stage chain: with no known essid, propertyCallback fills connectedSsid and then
        // calls requestApList itself; once it is known, later scans go straight to the list.
        if (TextUtils.isEmpty(connectedSsid)) {
            DeviceCommands.fetchDeviceProperty(WAApplication.instance.tempDevice, propertyCallback);
        } else {
            requestApList();
        }
    }

    /**
     * The results arrive in apListCallback, which retries failures on its own.
     */
    private void requestApList() {
        DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, apListCallback);
    }

    private void setListVisible(boolean listPresent) {
        continueButton.setEnabled(listPresent);
        // INVISIBLE keeps the list's layout space while the retry text is shown in its place;
        // Continue is enabled only while a list is visible.
        refreshLayout.setVisibility(listPresent ? View.VISIBLE : View.INVISIBLE);
        refreshText.setVisibility(!listPresent ? View.VISIBLE : View.INVISIBLE);
    }

    private void showApList(final String connectedSsid, final List<ApInfo> results) {
        // Message 0 stops the refresh spinner and message 1 dismisses the loading dialog before
        // the list is rebuilt.
        handler.sendEmptyMessage(0);
        handler.sendEmptyMessage(1);

        // Runs on the main looper; the results list is modified in place (an entry may be inserted
        // at index 0), so the caller must pass a modifiable list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setListVisible(true);
                apAdapter = new WifiConfigAdapter(getActivity());
                boolean isInApList = false;

                // connectedSsid here is already decoded text, so each scanned hex ssid is decoded
                // before comparing.
                for (int i = 0; i < results.size(); ++i) {
                    ApInfo info = results.get(i);
                    String ssid = ByteStringUtils.hexToText(info.ssid);
                    if (connectedSsid.equals(ssid)) {
                        isInApList = true;
                        break;
                    }
                }

                // keep the device's current network in the list even if the scan missed it
                if (!isInApList && connectedSsid != null && connectedSsid.length() > 0) {
                    ApInfo ssidInfo = new ApInfo();
                    ssidInfo.ssid = ByteStringUtils.bytesToHex(connectedSsid);
                    ssidInfo.bssid = "00:00:00:00:00:01";
                    ssidInfo.rssi = 100;
                    ssidInfo.channel = 1;
                    ssidInfo.auth = "OPEN";
                    // With encry empty rather than "NONE", this synthesized entry is treated as
                    // encrypted and needs a password of at least five characters; its rssi of 100
                    // sorts it ahead of any entry with a lower value.
                    ssidInfo.encry = "";
                    results.add(0, ssidInfo);
                }

                List<ApInfo> result = new ArrayList<ApInfo>();
                for (int i = 0; i < results.size(); ++i) {
                    ApInfo info = results.get(i);
                    String ssid = ByteStringUtils.hexToText(results.get(i).ssid);
                    // Entries whose bssid WifiHelper.isDeviceBssid matches are left out of the
                    // shown list.
                    if (!WifiHelper.isDeviceBssid(results.get(i).bssid)) {
                        result.add(info);
                    }

                }

                // order by signal strength, strongest first
                ApInfo tmp = null;
                ApInfo[] apInfoArr = result.toArray(new ApInfo[0]);
                // In-place exchange sort: each slot i receives the strongest of the remaining
                // entries. Example rssi [-70, -50, -60]: i=0 swaps with -50 giving [-50, -70,
                // -60]; i=1 swaps with -60 giving [-50, -60, -70].
                for (int i = 0; i < apInfoArr.length; i++) {
                    for (int j = i; j <= apInfoArr.length - 1; j++) {
                        if (apInfoArr[i].rssi < apInfoArr[j].rssi) {
                            tmp = apInfoArr[i];
                            apInfoArr[i] = apInfoArr[j];
                            apInfoArr[j] = tmp;
                        } else if (apInfoArr[i].rssi == apInfoArr[j].rssi) {
                            // On equal rssi, the entry whose hex ssid string compares greater
                            // moves to the front, so ties end in descending hex order.
                            if (apInfoArr[i].ssid.compareTo(apInfoArr[j].ssid) < 0)
                            {
                                tmp = apInfoArr[j];
                                apInfoArr[j] = apInfoArr[i];
                                apInfoArr[i] = tmp;
                            }
                        }
                    }
                }
                // The adapter is given the decoded connectedSsid.
                apAdapter.setWifiList(Arrays.asList(apInfoArr));
                apAdapter.setSsid(connectedSsid);
                ((Activity) deviceList.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This already runs on the main thread, so the adapter is set at once and
                        // selectCurrentNetwork sees the new list.
                        deviceList.setAdapter(apAdapter);
                        selectCurrentNetwork();
                    }
                });
            }
        });
    }

    private void selectCurrentNetwork() {
        List<ApInfo> list = ((WifiConfigAdapter) deviceList.getAdapter()).getWifiList();

        // Every entry is checked; if more than one matches, the last match ends up as
        // selectedModel and as the checked, scrolled-to row.
        for (ApInfo info : list) {
            String ssid = ByteStringUtils.hexToText(info.ssid);
            if (connectedSsid != null) {
                // Both sides are passed through hexToText and have their quotes trimmed before
                // comparing.
                if (WAApplication.trimQuotes(ByteStringUtils.hexToText(connectedSsid)).equals(WAApplication.trimQuotes(ssid))) {
                    LinkDeviceAddActivity.selectedModel = info;
                    int index = list.indexOf(info);

                    // Keeps the pixel offset of the first visible row, so scrolling to the match
                    // does not jump the list vertically.
                    View v = deviceList.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    deviceList.setItemChecked(index, true);
                    deviceList.setSelectionFromTop(index, top);
                    if (LinkDeviceAddActivity.selectedModel != null) {
                        // Looks up passwordCache with the hex ssid, the same key the Continue
                        // handler saves under, and fills the field only when something was cached.
                        String pwd = passwordCache.getPassword(LinkDeviceAddActivity.selectedModel.ssid);
                        if (pwd != null && passwordInput != null) {
                            FontManager.setTextWithStyle(passwordInput, pwd, 0);
                        }
                    }
                }
            } else {
                // With no known essid, any earlier selection is cleared.
                LinkDeviceAddActivity.selectedModel = null;
            }
        }
    }

    @Override
    public void onShow() {
        AppLogger.log("DIRECT-LINK", " FragFabriqDirectStep3  wifiContented...");
        // While WAApplication.instance.isOnline is set, only the reconnect toast is shown; a scan
        // starts only when the phone's trimmed SSID equals pendingSsid.
        if (WAApplication.instance.isOnline) {
            AppLogger.log("DIRECT-LINK", " FragFabriqDirectStep3  is not wiimu wifi");
            String connectText = SkinHelper.lookupString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.pendingSsid + " ";
            connectText += SkinHelper.lookupString("adddevice_to_continue_configure_process");
            Toast.makeText(getActivity(), connectText, Toast.LENGTH_LONG).show();
        } else {
            String ssid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
            if (!LinkDeviceAddActivity.pendingSsid.equals(ssid)) {
                AppLogger.log("DIRECT-LINK", " FragFabriqDirectStep3  is not correct wiimu wifi");
                String connectText = SkinHelper.lookupString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.pendingSsid + " ";
                connectText += SkinHelper.lookupString("adddevice_to_continue_configure_process");
                Toast.makeText(getActivity(), connectText, Toast.LENGTH_LONG).show();
            } else {
                AppLogger.log("DIRECT-LINK", " FragFabriqDirectStep3  is correct wiimu wifi");
                startScan(false);
            }
        }
    }

    @Override
    public void onHide() {
        AppLogger.log("DIRECT-LINK", " FragFabriqDirectStep3  wifiDiscontented...");
    }

    /**
     * Hides the application-wide loading indicator rather than this fragment's loadingDialog;
     * onResume removes any pending post of it.
     */
    Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Bound to the main looper, so callbacks arriving on other threads can post UI work here.
     * Message 0 ends the refresh state, message 1 dismisses the loading dialog, and any other
     * value is ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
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

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    DeviceCommands.PropertyCallback propertyCallback = new DeviceCommands.PropertyCallback() {
        // Counts consecutive failures and is reset on success; retries continue while it is at
        // most 3, giving up to four retries (five attempts) before giving up.
        private int retryCount = 0;

        @Override
        public void onSuccess(String uuid, DeviceProperty response) {
            retryCount = 0;
            String ssid = ByteStringUtils.hexToText(response.essid);
            // Decoded once here, so every later comparison treats connectedSsid as plain text.
            connectedSsid = ssid;

            AppLogger.log("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceProperty onSuccess: " + ssid);
            // Second stage of the chain started by startScan.
            requestApList();
        }

        @Override
        public void onFailure(Throwable error) {
            // Returns early only when both the handler and the activity are null.
            if (handler == null && getActivity() == null)
                return;

            // Trace: failures with the counter at 0, 1, 2 and 3 each retry, raising it to 4; the
            // fifth failure falls through to the give-up branch.
            if (retryCount <= 3) {
                retryCount++;
                DeviceCommands.fetchDeviceProperty(WAApplication.instance.tempDevice, this);
            } else {
                // give up: stop refreshing, dismiss the loading dialog and show the retry text
                if (error != null) {
                    AppLogger.log("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceProperty 3 steps onFailed : " + error.getLocalizedMessage());
                }
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setListVisible(false);
                    }
                });

            }
        }
    };

    DeviceCommands.WifiListCallback apListCallback = new DeviceCommands.WifiListCallback() {

        // Same retry budget as propertyCallback: up to four retries after the first failure, with
        // the counter reset on success.
        private int retryCount = 0;

        @Override
        public void onSuccess(String uuid, final List<ApInfo> results) {
            retryCount = 0;
            // Like propertyCallback, returns early only when both the handler and the activity are
            // null.
            if (handler == null && getActivity() == null)
                return;

            AppLogger.log("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceAplist onSuccess aplist.size:" + (results == null ? 0 : results.size()));

            // An empty or null scan is handled like a final failure: the spinner stops, the dialog
            // closes and the retry text replaces the list.
            if (results == null || results.size() <= 0) {
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setListVisible(false);
                    }
                });
                return;
            }
            // The list is built only when the essid is already known; otherwise nothing more
            // happens here.
            if (connectedSsid != null) {
                showApList(connectedSsid, results);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (handler == null && getActivity() == null)
                return;

            if (retryCount <= 3) {
                retryCount++;
                DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, this);
            } else {
                // give up: stop refreshing, dismiss the loading dialog and show the retry text
                if (error != null) {
                    AppLogger.log("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceAplist 3 steps onFailed:" + error.getLocalizedMessage());
                }
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setListVisible(false);
                    }
                });
            }
        }
    };
}

/*
 * Asks for the Wi-Fi password of the network the phone is on and pre-fills any password stored for
 * that SSID in PasswordStore. On Continue it saves the typed password and replaces itself with
 * FragBLEConnConfig, passing along the BluetoothDevice given earlier through setBluetoothDevice. A
 * link switches the screen into a mode where Continue opens the system Wi-Fi settings instead. A
 * broadcast receiver for custom connected and disconnected actions calls onShow, which resets the
 * normal mode and reloads the SSID, or onHide. The receiver is registered from onCreateView and
 * unregistered in onDestroy.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.AudioUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

import me.grantland.widget.AutofitTextView;

public class FragBLEInputPwd extends FragBLEBase {
    RelativeLayout backgroundLayout;
    private View rootView;
    private ToggleButton passwordToggle;
    private AutofitTextView continueButton;
    private Button cancelButton;
    private PasswordStore wifiConfigHelper;
    private TextView openWifiLink, diffWifiHint, returnHint,
            titleText, deviceNameText;
    TextView passwordHint;
    private Activity hostActivity;
    private RelativeLayout passwordInputLayout;
    EditText passwordInput;

    BluetoothDevice bluetoothDevice;
    /**
     * Must be called before Continue is pressed; the stored device is passed as-is to
     * FragBLEConnConfig.
     */
    public void setBluetoothDevice(BluetoothDevice dev){
        bluetoothDevice = dev;
    }

    private View dividerLine;

    ImageView wifiStatusIcon;
    /**
     * True while in the different-network mode, where Continue opens Wi-Fi settings; onShow sets
     * it back to false.
     */
    boolean openedWifiSettings;

    /**
     * Holds the raw SSID from WifiInfo, which can include surrounding quotes. Passwords are stored
     * and looked up under this raw form, and quotes are trimmed only for display.
     */
    String ssid = null;
    String password = "";

    DeviceItem deviceItem = null;
    /**
     * Stops a second registration when onCreateView runs again for the same instance.
     */
    private boolean receiverRegistered = false;

    PasswordStore passwordStore;

    BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // These action strings must match the filter in registerWifiReceiver exactly,
            // including the double space in the connected action.
            if (action.equals("wifi  connected")) {
                FragBLEInputPwd.this.onShow();
                return;
            }

            if (action.equals("wifi disconnected")) {
                FragBLEInputPwd.this.onHide();
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the host activity's window to pan, not resize, when the keyboard opens, so the
        // setting affects the whole activity.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Created in onCreate, before onCreateView, because loadWifiCredentials reads from it
        // while the view is being built.
        passwordStore = new PasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_ble_input_password, null);
        hostActivity = getActivity();
        // initDeviceInfo needs the views from initViews, and the receiver is registered last,
        // after the UI it updates exists.
        initViews();
        bindListeners();
        initDeviceInfo();
        setupNavButtons(rootView);
        registerWifiReceiver();
        return rootView;
    }

    TextView wifiNameText;

    public void initViews() {
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
        deviceNameText = (TextView) rootView.findViewById(R.id.tv_dev_name);
        passwordHint = (TextView) rootView.findViewById(R.id.password_hint);
        diffWifiHint = (TextView) rootView.findViewById(R.id.diffent_wifi_hint);
        returnHint = (TextView) rootView
                .findViewById(R.id.diffent_wifi_hint1);
        dividerLine = (View) rootView.findViewById(R.id.vline1);
        titleText = (TextView) rootView.findViewById(R.id.password_title);
        wifiStatusIcon = (ImageView) rootView.findViewById(R.id.password_wifi_status);
        wifiNameText = (TextView) rootView.findViewById(R.id.password_wifi_name);
        passwordInputLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_input1);

        returnHint.setVisibility(View.GONE);
        setPrevVisible(rootView, true);
        setViewShown(rootView, false);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));

        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        continueButton = (AutofitTextView) rootView.findViewById(R.id.setting_pwd);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        openWifiLink = (TextView) rootView.findViewById(R.id.open_dif_wifi);
        FontManager.setTextWithStyle(openWifiLink, SkinHelper.lookupString("adddevice_Need_to_connect_to_a_different_network_"), Typeface.NORMAL);
        continueButton.setText(SkinHelper.lookupString("adddevice_Continue"));
        cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));

        passwordHint.setText(SkinHelper.lookupString("adddevice_Enter_your_password_to_use_this_network"));
        passwordInput.setHint(SkinHelper.lookupString("adddevice_Password"));
        titleText.setText(SkinHelper.lookupString("adddevice_Network_details"));
    }

    public void bindListeners() {
        if (cancelButton != null)
            cancelButton.setOnClickListener(v -> cancelSetup());
        if (continueButton != null)
            continueButton.setOnClickListener(v -> {
                // In the different-network mode the button launches the system Wi-Fi settings
                // screen by its action string and leaves this fragment in place.
                if (openedWifiSettings) {
                    startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                } else {
                    hideKeyboard();
                    String enteredPassword = passwordInput.getText().toString();
                    // The password, even an empty one, is saved only when an SSID is known; the
                    // next step starts either way.
                    if (ssid != null) {
                        passwordStore.savePassword(ssid, enteredPassword);
                    }
                    FragBLEConnConfig connConfig = new FragBLEConnConfig();
                    connConfig.setBluetoothDevice(bluetoothDevice);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(connConfig, true);
                }
            });
        if (passwordToggle != null)
            passwordToggle
                    .setOnCheckedChangeListener((buttonView, isChecked) -> {
                        hideKeyboard();
                        // Checked shows the password in plain text and unchecked masks it. Focus
                        // and the cursor are then put back at the end of the text after the type
                        // change.
                        if (isChecked) {
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        passwordInput.requestFocus();
                        passwordInput.setSelection(passwordInput.getText().toString().length());
                    });
        if (openWifiLink != null)
            openWifiLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Switches to the different-network mode: hides the password prompt, link and
                    // input, shows the instructions with the settings text as a span, and relabels
                    // Continue.
                    openedWifiSettings = true;
                    String variable1 = SkinHelper.lookupString("devicelist_To_use_a_different_network_tap_open_Wi_Fi_settings_on_your_mobile_device_and_connect_your_mobile_dev");
                    String variable2 = SkinHelper.lookupString("adddevice_Open_Wi_Fi_settings");
                    FontManager.setTextWithSpans(diffWifiHint, variable1, new String[] { variable2 });
                    returnHint.setText(SkinHelper.lookupString("devicelist_Then_return_to_this_app_"));
                    returnHint.setVisibility(View.VISIBLE);
                    diffWifiHint.setVisibility(View.VISIBLE);
                    passwordHint.setVisibility(View.GONE);
                    openWifiLink.setVisibility(View.GONE);
                    passwordInputLayout.setVisibility(View.GONE);
                    continueButton.setText(variable2);
                }
            });

    }

    public void initDeviceInfo() {
        // Shows the name only when both a selected device and the name view exist; the device,
        // even if null, is still stored in the field.
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null && deviceNameText != null) {
            FontManager.setTextWithStyle(deviceNameText, deviceItem.Name, Typeface.NORMAL);
        }
        this.deviceItem = deviceItem;
        applyTheme();

        wifiConfigHelper = new PasswordStore(getActivity());
        AudioUtils.setMusicVolumeControl(getActivity());
        loadWifiCredentials();
    }

    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            getActivity().registerReceiver(wifiStateReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(wifiStateReceiver);
        }
    }

    /**
     * If the connection info is null, ssid stays null and the input is left empty. If the store
     * has no password for a known SSID, the input is set to null text.
     */
    private void loadWifiCredentials() {
        android.net.wifi.WifiInfo connInfo = WifiHelper.getConnectionInfo2();
        if (connInfo != null){
            ssid = connInfo.getSSID();
        }
        String password = null;
        if (ssid != null) {
            password = passwordStore.getPassword(ssid);
            passwordInput.setText(password);
            String wifiName = WAApplication.trimQuotes(ssid);
            wifiNameText.setText(wifiName);
        }
    }

    public void applyTheme() {
        // Does nothing before the view is inflated, since every call below styles a view.
        if (rootView == null)
            return;
        {
            passwordHint.setTextColor(ThemeColors.contentTextColor);
            passwordInput.setTextColor(ThemeColors.contentTextColor);
            dividerLine.setBackgroundColor(ThemeColors.dividerColor);
            continueButton.setTextColor(ThemeColors.buttonTextColor);
            Drawable bn = SkinHelper.getStateDrawable("btn_background",ThemeColors.buttonNormalColor,  ThemeColors.buttonPressedColor);
            continueButton.setBackground(bn);
            Drawable passwordDrawable = SkinHelper.getStateDrawable("select_icon_pwd_shower_2",ThemeColors.buttonNormalColor,  ThemeColors.buttonPressedColor);
            passwordToggle.setBackground(passwordDrawable);
            applyTheme(rootView);
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void goBack() {
        // Skipped once the fragment is detached, because the navigator needs the activity.
        if (getActivity() != null)
            com.galsaza.view.pagesmsccontent.FragmentNavigator.navigateBack(getActivity());
    }

    @Override
    public void onShow() {
        super.onShow();
        // Puts the screen back into the normal password mode, undoing the different-network
        // layout, whenever it is shown again.
        openedWifiSettings = false;
        continueButton.setText(SkinHelper.lookupString("adddevice_Continue"));
        passwordHint.setText(SkinHelper.lookupString("adddevice_Enter_your_password_to_use_this_network"));
        passwordHint.setVisibility(View.VISIBLE);
        openWifiLink.setVisibility(View.VISIBLE);
        passwordInputLayout.setVisibility(View.VISIBLE);
        diffWifiHint.setVisibility(View.GONE);
        returnHint.setVisibility(View.GONE);
        refreshWifiName();

    }

    /**
     * Replaces the typed text only when the SSID has changed. For example, going from the quoted
     * "Home" to "Home" keeps the input, while moving to "Office" loads the password stored for
     * "Office". A null connection info keeps the old SSID, so nothing is reloaded.
     */
    private void refreshWifiName() {
        android.net.wifi.WifiInfo connInfo = WifiHelper.getConnectionInfo2();
        String previousSsid = ssid;
        if (connInfo != null){
            ssid = connInfo.getSSID();
        }
        if (ssid != null) {
            if (!ssid.equals(previousSsid))
                passwordInput.setText(passwordStore.getPassword(ssid));
            String wifiName = WAApplication.trimQuotes(ssid);
            wifiNameText.setText(wifiName);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and only unregisters if registration happened, since
        // unregistering an unknown receiver throws.
        unregisterWifiReceiver();
    }

}

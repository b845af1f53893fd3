/*
 * Runs the router-password page. On each view creation, and whenever onShow or onHide fires,
 * loadWifiCredentials re-reads the phone's current SSID from WifiHelper and refills the network
 * name and saved password. The ssid field it sets gates goNext, which saves the typed password
 * under that SSID, passes it to the activity with setPassword and shows the WPS step. The eye
 * toggle switches the field between hidden and visible text. Back picks one of three destinations,
 * depending on how the flow was entered and whether any device is already registered.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.storage.PasswordStore;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.ThemeColors;

/**
 * Password step of the EasyLink flow (new UI): shows the router the phone is on, pre-fills the
 * password saved for it and, on Continue, stores the entered one and moves on to the WPS step.
 * The config step reads the password back from the store under the same SSID.
 */
public class FragEasyLinkNewInputPwd extends FragEasyLinkBackBase {

    private View rootView = null;
    private TextView titleText;
    private TextView passwordHint;
    private TextView wifiNameText;
    private EditText passwordInput;
    private ToggleButton passwordToggle;
    private TextView continueButton;
    private Button cancelButton;
    private TextView openWifiLink;

    private PasswordStore passwordStore;
    /** The SSID as WifiInfo reports it (quotes included); null while the phone has no Wi-Fi. */
    private String ssid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window instead of resizing it when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Created in onCreate because loadWifiCredentials, which runs from onCreateView, already
        // needs it.
        passwordStore = new PasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once; each onCreateView rebinds the listeners and reloads the
        // credentials.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_input_password, null);
        }
        initViews();
        bindListeners();
        // Runs after initViews, since it writes into passwordInput and wifiNameText.
        loadWifiCredentials();
        applyTheme();
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.password_title);
        passwordHint = (TextView) rootView.findViewById(R.id.password_hint);
        wifiNameText = (TextView) rootView.findViewById(R.id.password_wifi_name);
        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        continueButton = (TextView) rootView.findViewById(R.id.setting_pwd);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        openWifiLink = (TextView) rootView.findViewById(R.id.open_dif_wifi);

        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);

        titleText.setText(SkinHelper.lookupString("adddevice_Network_details"));
        passwordHint.setText(SkinHelper.lookupString("adddevice_Enter_your_password_to_use_this_network"));
        passwordInput.setHint(SkinHelper.lookupString("adddevice_Password"));
        continueButton.setText(SkinHelper.lookupString("adddevice_Continue"));
        cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));
        openWifiLink.setText(SkinHelper.lookupString("adddevice_Need_to_connect_to_a_different_network_"));
    }

    public void bindListeners() {
        continueButton.setOnClickListener(v -> goNext());
        cancelButton.setOnClickListener(v -> cancelSetup());
        openWifiLink.setOnClickListener(v -> startActivity(new Intent("android.settings.WIFI_SETTINGS")));
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard();
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so focus is taken back and the
                // cursor is placed after the last character.
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });
    }

    /**
     * Reads the router the phone is on and fills in the password saved for it.
     */
    private void loadWifiCredentials() {
        // Reset first so that a failed lookup leaves ssid null, which stops goNext.
        ssid = null;
        WifiInfo connInfo = WifiHelper.getConnectionInfo2();
        if (connInfo != null) {
            // Kept as reported, quotes included, because it is the key for both getPassword here
            // and savePassword in goNext.
            ssid = connInfo.getSSID();
        }
        if (ssid != null) {
            // When nothing is saved the field ends up empty, since setText(null) shows empty text;
            // the cursor then goes to the end.
            passwordInput.setText(passwordStore.getPassword(ssid));
            passwordInput.setSelection(passwordInput.getText().toString().length());
            // Only the shown name goes through trimQuotes; ssid keeps its original form for the
            // store.
            wifiNameText.setText(WAApplication.trimQuotes(ssid));
        } else {
            // With no Wi-Fi the name is cleared, but the password field keeps whatever it held.
            wifiNameText.setText("");
        }
    }

    public void applyTheme() {
        applyTheme(rootView);
        passwordHint.setTextColor(ThemeColors.contentTextColor);
        passwordInput.setTextColor(ThemeColors.contentTextColor);
        continueButton.setTextColor(ThemeColors.buttonTextColor);
        continueButton.setBackground(SkinHelper.getStateDrawable("btn_background", ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        cancelButton.setTextColor(ThemeColors.highlightColor);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** The phone joined a network: show it and its saved password. */
    @Override
    public void onShow() {
        super.onShow();
        loadWifiCredentials();
    }

    /** The phone left its network: nothing can be set up until it is back. */
    @Override
    public void onHide() {
        super.onHide();
        loadWifiCredentials();
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() == null) {
            return;
        }
        // Hidden before the page is left, so the keyboard does not stay over the next step.
        hideKeyboard();
        // There are three exits: the device-mode step when the flow came from that page, the home
        // screen when any device is already registered, and the device-search step otherwise.
        if (LinkDeviceAddActivity.fromDeviceModePage) {
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_MODE, false);
        } else if (DeviceRegistry.getInstance().hasDevices()) {
            ActivityStack.getInstance().goHome(getActivity());
        } else {
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
        }
    }

    @Override
    public void goNext() {
        super.goNext();
        // Without a network there is nothing to send to the speaker, so the step stays.
        if (ssid == null || getActivity() == null) {
            return;
        }
        hideKeyboard();
        // The text is taken as typed, empty included, and saved under the quoted SSID that
        // loadWifiCredentials found.
        String pwd = passwordInput.getText().toString();
        passwordStore.savePassword(ssid, pwd);
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        // The activity gets the same password that the store was given.
        activity.setPassword(pwd);
        activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
    }
}

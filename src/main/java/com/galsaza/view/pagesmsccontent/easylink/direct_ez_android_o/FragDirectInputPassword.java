/*
 * Lets the user enter the Wi-Fi password the speaker should use for the network in
 * LinkDeviceAddActivity.selectedModel, while the phone is still joined to the speaker's own
 * network. onCreateView inflates the layout once and then runs three steps in order: initViews
 * finds and labels the views, bindListeners wires the buttons and toggle, and initDevice shows the
 * device name, applies skin colors and prefills the network name, signal icon and any remembered
 * password. Continue first checks that the phone is still on the network named by
 * LinkDeviceAddActivity.lastLoaderTag. It then saves the password and calls connectDevice, which
 * writes its results into the host LinkDeviceAddActivity and moves it to LINK_DIRECT_ALMOST_DONE.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.storage.PasswordStore;
import com.galsaza.utils.AudioUtils;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;
import android.text.InputType;

public class FragDirectInputPassword extends FragDirectLinkBase  {
    RelativeLayout backgroundLayout;
    TextView passwordHintView;
    ImageView wifiStatusIcon;
    TextView wifiNameView;
    private View rootView;
    /**
     * There are two separate PasswordStore instances: passwordSaver is built in onCreate and used
     * by the Continue button, while passwordCache is built in initDevice and used for prefilling
     * and by connectDevice.
     */
    private PasswordStore passwordCache;
    private TextView deviceNameView;
    Activity hostActivity;
    private View dividerView;
    private ToggleButton passwordToggle;
    private Button confirmButton;
    private Button cancelButton;
    EditText passwordInput;
    PasswordStore passwordSaver;
    private TextView titleView;
    /**
     * Set by connectDevice from WAApplication.instance.tempDevice.uuid.
     */
    String deviceUuid = "";
    DeviceItem selectedDevice = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window instead of resizing it when the keyboard opens, so the
        // focused password field stays in view.
        this.getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Created here, before onCreateView, so it already exists when the Continue button can be
        // tapped.
        passwordSaver = new PasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance and reused if onCreateView runs
        // again, but views are still looked up and listeners rebound on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_input_password, null);
        }
        hostActivity = getActivity();

        // The order matters: initDevice colors and fills the views that initViews looks up, so it
        // must run after initViews.
        initViews();
        bindListeners();
        initDevice();

        setupNavButtons(rootView);


        return rootView;
    }

    public void initViews() {
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
        deviceNameView = (TextView) rootView.findViewById(R.id.tv_dev_name);
        passwordHintView = (TextView) rootView.findViewById(R.id.password_hint);
        dividerView = rootView.findViewById(R.id.vline1);
        wifiStatusIcon = (ImageView) rootView.findViewById(R.id.password_wifi_status);
        wifiNameView = (TextView) rootView.findViewById(R.id.password_wifi_name);
        titleView = (TextView) rootView.findViewById(R.id.password_title);

        //top panel
        setPrevVisible(rootView, true);
        // Only the back arrow is shown in the top bar; this step has no next button.
        setNextVisible(rootView, false);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));


        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        confirmButton = (Button) rootView.findViewById(R.id.setting_pwd);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);

        confirmButton.setText(SkinHelper.lookupString("adddevice_Continue"));
        cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));
        passwordHintView.setText(SkinHelper.lookupString("adddevice_Enter_your_password_to_use_this_network"));
        FontManager.setTextWithStyle(titleView, SkinHelper.lookupString("adddevice_Network_details"), 1);
        passwordInput.setHint(SkinHelper.lookupString("adddevice_Password"));


    }

    public void bindListeners() {
        // The null checks let the layout leave out any of these controls; a listener is attached
        // only to a view that was found.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> cancelSetup());
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(view -> onConfirmClicked());
        }
        if (passwordToggle != null) {
            passwordToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordToggled(isChecked));
        }
    }

    private void onConfirmClicked() {
        // Android reports the SSID wrapped in double quotes, so it goes through trimQuotes before
        // being compared with the bare name in lastLoaderTag.
        String wifiName = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
        // the phone must still be connected to the device's own network
        if (!LinkDeviceAddActivity.lastLoaderTag.equals(wifiName)) {
            // Example: with lastLoaderTag "SPK_1234", the toast reads the reconnect text, then "
            // SPK_1234 ", then the continue text. Nothing is saved and the step does not change.
            String reconnectHint = SkinHelper.lookupString("adddevice_Please_reconnect") + " "
                    + LinkDeviceAddActivity.lastLoaderTag + " ";
            String message = reconnectHint + SkinHelper.lookupString("adddevice_to_continue_configure_process");
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } else if (LinkDeviceAddActivity.selectedModel != null) {
            Editable etable = passwordInput.getText();
            // A null Editable is treated as an empty password, so an empty string gets saved.
            String pwd = "";
            if (etable != null) {
                pwd = etable.toString();
            }
            if (LinkDeviceAddActivity.selectedModel != null) {
                // Keyed by selectedModel.ssid as it is held on the model, without the hex-to-text
                // conversion used in updateWifiInfo and connectDevice.
                passwordSaver.savePassword(LinkDeviceAddActivity.selectedModel.ssid, pwd);
            }
            // connectDevice does the length check and the step change, so the save above happens
            // even when that check later rejects the password.
            connectDevice(LinkDeviceAddActivity.selectedModel, hostActivity);
        }
    }

    private void onPasswordToggled(boolean isChecked) {
        // The keyboard is hidden before the input type is switched.
        hideKeyboard();
        if (isChecked) {
            // text, visible password
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // text, hidden password
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // After the input type changes, focus is requested again and the caret is placed after the
        // last character, for example at index 8 for an 8-character password.
        passwordInput.requestFocus();
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }

    public void initDevice() {
        // tempDevice may be null; the name view then keeps its layout text and selectedDevice also
        // becomes null.
        DeviceItem tmpDevice = WAApplication.instance.tempDevice;

        if (tmpDevice != null && deviceNameView != null) {
            FontManager.setTextWithStyle(deviceNameView, tmpDevice.Name, 0);
        }

        selectedDevice = tmpDevice;

        applySkinColors();

        // passwordCache must exist before updateWifiInfo reads the stored password below.
        passwordCache = new PasswordStore(getActivity());

        AudioUtils.setMusicVolumeControl(getActivity());

        updateWifiInfo();
    }

    private void updateWifiInfo() {
        // Requires LinkDeviceAddActivity.selectedModel to be non-null, because model.auth and
        // model.ssid are dereferenced without checks.
        ApInfo model = LinkDeviceAddActivity.selectedModel;
        // Only an auth value exactly equal to "NONE" counts as open; any other value, including a
        // lowercase "none", needs a password.
        int authType = model.auth.equals("NONE") ? 0 : 1;
        // The model holds the SSID hex-encoded, so it is converted to text before it is displayed
        // and used for the password lookup.
        String ssid = ByteStringUtils.hexToText(model.ssid);
        FontManager.setTextWithStyle(wifiNameView, ssid, 1);

        int id = 0;
        // Four bands pick the icon: rssi below 25, 25 to 59, 60 to 89, and 90 or more. For
        // example, rssi 70 fails the first two tests and selects deviceaddflow_selectwifi_013_an.
        if (model.rssi < 25) {
            id = R.drawable.deviceaddflow_selectwifi_015_an;
        } else if (model.rssi < 60) {
            id = R.drawable.deviceaddflow_selectwifi_014_an;
        } else if (model.rssi < 90) {
            id = R.drawable.deviceaddflow_selectwifi_013_an;
        } else {
            id = R.drawable.deviceaddflow_selectwifi_012_an;
        }
        wifiStatusIcon.setImageResource(id);

        // get wifi password
        if (authType != 0) {
            // Looked up by the decoded SSID text, the same key connectDevice saves under; a
            // missing entry prefills an empty field.
            String savedPassword = passwordCache.getPassword(ssid);
            if (savedPassword == null) {
                savedPassword = "";
            }

            passwordInput.setText(savedPassword);
        } else {
            // Open networks always start with an empty field.
            passwordInput.setText("");
        }
    }

    /**
     * 将页面的颜色改变为配好的皮肤颜色
     */
    public void applySkinColors() {
        // All coloring is skipped until rootView exists. Because initDevice runs after initViews,
        // the fields used here are already set.
        if (rootView != null) {
            passwordHintView.setTextColor(ThemeColors.textColor);
            passwordInput.setTextColor(ThemeColors.textColor);

            // hr line
            dividerView.setBackgroundColor(ThemeColors.textColor);

            confirmButton.setTextColor(ThemeColors.buttonTextColor);
            // The confirm button and the toggle get state drawables built from the skin's normal
            // and pressed colors; the base class's applyTheme is then given the whole root view.
            confirmButton.setBackground(SkinHelper.getStateDrawable("btn_background", ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
            passwordToggle.setBackground(SkinHelper.getStateDrawable("select_icon_pwd_shower_2", ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));

            applyTheme(rootView);
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    private void connectDevice(ApInfo model, Activity activity) {
        // The same "NONE" test as in updateWifiInfo decides whether a password is required.
        int authType = model.auth.equals("NONE") ? 0 : 1;

        // The host is cast to LinkDeviceAddActivity, so this fragment works only inside that
        // activity; WAApplication.instance.tempDevice must also be non-null.
        final LinkDeviceAddActivity actLink = (LinkDeviceAddActivity) this.getActivity();
        deviceUuid = WAApplication.instance.tempDevice.uuid;
        if (authType == 0) {// 不需要密码
            // For an open network no password is stored. currentPassword gets the selectedDevice
            // name if one is set, otherwise the tempDevice name, and the flow moves straight on.
            if (WAApplication.instance.selectedDevice != null) {
                actLink.currentPassword = WAApplication.instance.selectedDevice.Name;
            } else {
                actLink.currentPassword = WAApplication.instance.tempDevice.Name;
            }

            actLink.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_ALMOST_DONE);
        } else {// 需要密码
            String ssid = ByteStringUtils.hexToText(model.ssid);
            Editable etable = passwordInput.getText();
            if (etable != null) {
                String pwd_setting = etable.toString();
                // Only passwords of five or more characters pass. For example, "abcd" shows the
                // length toast and stays on this page, while "abcde" is saved and advances.
                if (pwd_setting.length() > 0
                        && pwd_setting.length() >= 5) {
                    // Saved under the decoded SSID so that updateWifiInfo can prefill it on a
                    // later visit.
                    passwordCache.savePassword(ssid, pwd_setting);

                    if (WAApplication.instance.selectedDevice != null) {
                        actLink.currentPassword = WAApplication.instance.selectedDevice
                                .Name;
                    } else {
                        actLink.currentPassword = WAApplication.instance.tempDevice
                                .Name;
                    }

                    // The typed password reaches the activity through its currentSsid field, while
                    // currentPassword carries the device name set just above.
                    actLink.currentSsid = pwd_setting;
                    actLink.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_ALMOST_DONE);
                } else {
                    WAApplication.instance.showToast(activity, true,
                            SkinHelper.lookupString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                }
            }
        }
    }

    @Override
    public void goBack() {
        // Closes the whole link flow rather than a single page, and does nothing once the fragment
        // is detached.
        if (getActivity() != null) {
            FragmentNavigator.closeLinkFlow(getActivity());
        }
    }

}

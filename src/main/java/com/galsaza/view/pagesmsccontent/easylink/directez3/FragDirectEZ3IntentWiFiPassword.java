/*
 * Asks for the Wi-Fi password of the network chosen for the device, prefilled from PasswordStore,
 * and passes it on to the connecting step. Continue first requires the phone to be on the network
 * named by LinkDeviceAddActivity.lastLoaderTag, and only then saves the password. submitNetwork
 * then checks the password length for secured networks. It writes the device name into the
 * activity's currentPassword field and the password into its currentSsid field before switching to
 * the connecting step. The other button goes to the network list, and the toggle shows or hides
 * the password.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

public class FragDirectEZ3IntentWiFiPassword extends FragDirectLinkBase {

    View rootView, vline1, vline2;
    TextView label1, wifiNameText;
    Button chooseWifiButton;
    EditText passwordEdit;
    ToggleButton passwordToggle;
    RelativeLayout wifiNameLayout, wifiPwdLayout;
    Button continueButton;
    private PasswordStore passwordStore;
    /**
     * Both are filled by submitNetwork: the uuid comes from the temp device and the password from
     * the text field.
     */
    String deviceUuid = "";
    String password = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is kept between calls, but the lookups, the listeners and the password prefill
        // run again on every onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_intent_wifi_password, null);

        }
        initView();
        bindListeners();
        applyStyles();
        initPage(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initView() {
        vline1 = rootView.findViewById(R.id.vline1);
        vline2 = rootView.findViewById(R.id.vline2);
        label1 = (TextView) rootView.findViewById(R.id.tv_label1);
        wifiNameText = (TextView) rootView.findViewById(R.id.tv_wifi_name);
        chooseWifiButton = (Button) rootView.findViewById(R.id.btn_choose_wifi);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_password);
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.toggle_btn_password);
        wifiNameLayout = (RelativeLayout) rootView.findViewById(R.id.wifi_name_layout);
        wifiPwdLayout = (RelativeLayout) rootView.findViewById(R.id.wifi_pwd_layout);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);

        showRightButton(rootView, false);
        showLeftButton(rootView, false);
        setTitle(rootView, SkinHelper.lookupString("adddevice_Speaker_network").toUpperCase());
        continueButton.setText(SkinHelper.lookupString("adddevice_Continue"));
        passwordEdit.setHint(SkinHelper.lookupString("adddevice_Please_enter_Wi_Fi_password"));
        label1.setText(SkinHelper.lookupString("adddevice_Please_enter_a_password_for_this_network"));
        chooseWifiButton.setText(SkinHelper.lookupString("adddevice_Use_Another_Network"));
        String currentSSIDTemp = "";

        // set current ssid name
        if (LinkDeviceAddActivity.selectedModel != null) {
            currentSSIDTemp = ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
        }
        wifiNameText.setText(currentSSIDTemp);
        // The store must exist before fillSavedPassword runs, because that method reads from it.
        passwordStore = new PasswordStore(getActivity());
        fillSavedPassword();
    }

    public void bindListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });

        chooseWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
            }
        });


        if (passwordToggle != null) {
            passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    hideSoftKeyboard();
                    // Switches the field between a visible and a hidden password. Focus and the
                    // cursor are then put back at the end of the text, so typing continues where
                    // it left off.
                    if (isChecked) {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    passwordEdit.requestFocus();
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
            });
        }
    }

    private void onContinueClicked() {
        {
            String currentSSID = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
            // The phone must still be on the network the flow expects. Otherwise a toast shows two
            // looked-up strings with lastLoaderTag between them, and nothing is saved.
            if (LinkDeviceAddActivity.lastLoaderTag.equals(currentSSID)) {
                String msg2 = "";
                if (LinkDeviceAddActivity.selectedModel != null) {
                    msg2 = passwordEdit.getText() == null ? "" : passwordEdit.getText().toString();
                    if (LinkDeviceAddActivity.selectedModel != null) {
                        // This save uses the selected model's raw ssid field as the key.
                        // submitNetwork and fillSavedPassword use the decoded SSID text as the key
                        // instead.
                        passwordStore.savePassword(LinkDeviceAddActivity.selectedModel.ssid, msg2);
                    }
                    submitNetwork(LinkDeviceAddActivity.selectedModel, getActivity());
                }
            } else {
                String msg = SkinHelper.lookupString("adddevice_Please_reconnect");
                msg += " ";
                msg += LinkDeviceAddActivity.lastLoaderTag;
                msg += " ";
                msg += SkinHelper.lookupString("adddevice_to_continue_configure_process");
                WAApplication.instance.showToast(getActivity(), true, msg);
            }

        }
    }

    private void submitNetwork(ApInfo item, Activity activity) {
        // An encry value of NONE is treated as an open network, which needs no password.
        int securityFlag = item.encry.equals("NONE") ? 0 : 1;
        // Requires the application's temp device to be set.
        deviceUuid = WAApplication.instance.tempDevice.uuid;

        if (securityFlag != 0) {
            String currentSSID = ByteStringUtils.hexToText(item.ssid);
            String oldPassword = passwordStore.getPassword(currentSSID);
            if (oldPassword == null)
                oldPassword = "";

            Editable stuff = passwordEdit.getText();
            if (stuff != null) {
                password = stuff.toString();
                // Accepts passwords of 5 or more characters. For example, "abcd" shows the length
                // toast and the page stays, while "abcde" moves on.
                if (password != null && password.length() > 0 && password.length() >= 5) {
                    passwordStore.savePassword(currentSSID, password);
                    // currentPassword receives a device name, preferring the selected device over
                    // the temp device. currentSsid receives the typed password, which the
                    // connecting page passes to the device as the password.
                    if (WAApplication.instance.selectedDevice != null) {
                        ((LinkDeviceAddActivity) getActivity()).currentPassword = WAApplication.instance.selectedDevice.Name;
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).currentPassword = WAApplication.instance.tempDevice.Name;
                    }
                    ((LinkDeviceAddActivity) getActivity()).currentSsid = password;
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECTING);
                } else {
                    String prompt = SkinHelper.lookupString("adddevice_Password_length_needs_to_be_at_least_5_characters");
                    WAApplication.instance.showToast(activity, true, prompt);
                }
            }
        } else {
            // For an open network, the same device name is stored in currentPassword, but
            // currentSsid is left unchanged.
            if (WAApplication.instance.selectedDevice != null) {
                ((LinkDeviceAddActivity) getActivity()).currentPassword = WAApplication.instance.selectedDevice.Name;
            } else {
                ((LinkDeviceAddActivity) getActivity()).currentPassword = WAApplication.instance.tempDevice.Name;
            }
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECTING);
        }

    }

    protected void hideSoftKeyboard() {
        // 取消密码键盘显示
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown as forced.
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void applyStyles() {

    }

    private void fillSavedPassword() {
        // Like initView, this skips the prefill while selectedModel is null. An open network clears the
        // field instead of prefilling it.
        if (LinkDeviceAddActivity.selectedModel == null) {
            return;
        }
        int mSecurity = LinkDeviceAddActivity.selectedModel.encry.equals("NONE") ? 0 : 1;
        if (mSecurity != 0) {
            String ssid = ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
            // The lookup uses the decoded SSID. If nothing is saved for it, the field is left
            // empty.
            String oldPassword = passwordStore.getPassword(ssid);
            if (oldPassword == null)
                oldPassword = "";
            FontManager.setTextWithStyle(passwordEdit, oldPassword, Typeface.NORMAL);
        }else {
            FontManager.setTextWithStyle(passwordEdit, "", Typeface.NORMAL);
        }
    }
}

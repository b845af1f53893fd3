/*
 * Collects the Wi-Fi password for the network the phone is connected to and passes it to the
 * linking activity. bindViews reads the current SSID and prefills the field with the password
 * PasswordStore keeps for that SSID. A toggle switches the field between masked and plain text. A
 * broadcast receiver registered in onCreate refreshes the router name and the stored SSID when
 * Wi-Fi becomes enabled. Next saves the password under the SSID, hands it to the activity and
 * opens the WPS step. Back goes home when devices are already registered, and otherwise goes to
 * the search step.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragEasyLinkPwd_Doss extends FragEasyLinkBackBase
{
    
    private View rootView = null;
    private EditText passwordEdit = null;
    private TextView routerNameText = null;
    private ToggleButton pwdShower = null;
    /**
     * Keeps passwords per SSID. It is read when the field is filled and written in goNext.
     */
    PasswordStore passwordStore;
    TextView passwordLabel;
    /**
     * Holds the raw SSID from WifiInfo, quotes included, and serves as the password-store key. It
     * stays null without connection info, and then goNext does nothing.
     */
    private String ssid = null;
    
    private IntentFilter wifiStateFilter;
    /**
     * Set when onCreate registers the receiver, so that onDestroy unregisters only when a
     * registration was recorded.
     */
    private boolean receiverRegistered = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (!receiverRegistered) {
            getActivity().registerReceiver(this.wifiStateReceiver, wifiStateFilter);
            receiverRegistered = true;
        }
        this.passwordStore = new PasswordStore(getActivity());
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_input_pwd_doss ,null);
        }else {
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        bindViews();
        setupListeners();
        loadContent();
        setupNavButtons(rootView);
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(this.wifiStateReceiver, wifiStateFilter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(this.wifiStateReceiver);
            receiverRegistered = false;
        }
    }
    
    public void bindViews()
    {
        pwdShower = (ToggleButton)rootView.findViewById(R.id.pwd_shower);
        passwordEdit = (EditText)rootView.findViewById(R.id.edit_router_pwd);
        routerNameText = (TextView)rootView.findViewById(R.id.txt_hint_curr_router);
        passwordLabel = (TextView) rootView.findViewById(R.id.pwd_shower_label);
        
        setPrevText(rootView, SkinHelper.lookupString("adddevice_BACK"));
        setNextText(rootView, SkinHelper.lookupString("adddevice_NEXT"));
        pwdShower.setText(SkinHelper.lookupString("Your router's name is  "));
        if(this.passwordLabel != null) this.passwordLabel.setText(SkinHelper.lookupString("Show Password"));
        passwordEdit.requestFocus();
        passwordEdit.setHint(SkinHelper.lookupString("adddevice_Password"));
        // Reset so that, with no connection info, both the prefill and the router name are
        // skipped.
        ssid = null;
        WifiInfo currWiFiInfo = WifiHelper.getConnectionInfo2();
        if (currWiFiInfo != null) {
            ssid = currWiFiInfo.getSSID();
        }
        if (ssid != null) {
            // Prefill the password previously saved for this network
            String pwd = this.passwordStore.getPassword(ssid);
            passwordEdit.setText(pwd);
            // Puts the cursor after the prefilled text.
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
            String currWiFiSSID = WAApplication.trimQuotes(ssid);
            routerNameText.setText(SkinHelper.lookupString("Your router's name is") + "  " + currWiFiSSID);
        }
        
        
        
    }
    
    public void setupListeners()
    {
        pwdShower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                hideKeyboard();
                if (isChecked) {
                    // The visible-password variation shows plain text, and the else branch
                    // restores masked input. Changing the input type can reset the cursor, so
                    // focus and selection are restored afterwards.
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
    }
    
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    public void loadContent()
    {
        this.clearState();
    }
    
    private void clearState()
    {
        
    }
    
    @Override
    public void goBack()
    {
        super.goBack();
        // With at least one registered device, back leaves the flow for home; otherwise it shows
        // the search step, passing false to showStepWithBackStack.
        if (DeviceRegistry.getInstance().hasDevices()) {
            ActivityStack.getInstance().goHome(getActivity());
        } else {
            ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
        }
    }
    
    @Override
    public void goNext()
    {
        super.goNext();
        String pwd = passwordEdit.getText().toString();
        // Without an SSID nothing is saved and the step does not change.
        if (ssid != null) {
            this.passwordStore.savePassword(ssid, pwd);
            ((LinkDeviceAddActivity)getActivity()).setPassword(pwd);
            ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
        }
    }
    
    // Refreshes the shown router name once Wi-Fi is enabled
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Bails out on a null intent or context before reading extras.
            if (intent == null || context == null) {
                return;
            }
            
            // A missing extra falls back to 0, which does not match WIFI_STATE_ENABLED, so the
            // default branch ignores it.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
            case WifiManager.WIFI_STATE_ENABLED:
                WifiInfo currWiFiInfo = WifiHelper.getConnectionInfo2();
                if (currWiFiInfo != null) {
                    // Also updates the ssid field, so a later goNext saves and uses the password
                    // under the newly reported network.
                    ssid = currWiFiInfo.getSSID();
                    if (ssid != null) {
                        String currWiFiSSID = WifiHelper.stripQuotes(ssid);
                        routerNameText.setText(SkinHelper.lookupString("Your router's name is") + "  " + currWiFiSSID);
                    }
                }
                break;
            default:
                break;
            }
        }
        
    };
    
}

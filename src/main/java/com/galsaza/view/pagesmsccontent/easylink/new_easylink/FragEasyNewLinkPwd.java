/*
 * Collects the Wi-Fi password for the network the phone is on, as one step of the device-linking
 * flow run by LinkDeviceAddActivity. onCreateView reuses one inflated root view. initViews fills
 * the labels from SkinHelper and prefills the SSID and any stored password from PasswordStore.
 * While the fragment is resumed, a receiver for Wi-Fi state changes refreshes the same fields when
 * Wi-Fi becomes enabled. The ssid field is shared by initViews, the receiver and onNextClicked:
 * Next saves the typed password under that network and moves the activity to the WPS step, while
 * Back either finishes the activity or returns to the search step.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyNewLinkPwd extends FragEasyNewLinkBackBase {

    private View rootView = null;
    private ToggleButton showPasswordToggle = null;
    private EditText passwordEdit = null;
    private ImageView wifiIcon = null;
    private TextView topHintText = null;
    private TextView ssidText = null;
    private TextView passwordHintText = null;
    private Resources resources = null;
    /**
     * Raw SSID as getSSID returns it, quotes included. It is the PasswordStore key for both
     * reading and saving, while the screen shows a quote-stripped copy. It stays null until
     * connection info is read, and while it is null Next does nothing.
     */
    private String ssid = null;
    private PasswordStore passwordStore = null;
    private IntentFilter wifiStateFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Created in onCreate, which runs before onCreateView, so initViews can already read
        // stored passwords.
        passwordStore = new PasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's whole life. When the view is recreated, it
        // is first detached from its old parent, because adding a view that still has a parent
        // throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_password, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // initViews must run first, because it assigns the view fields that bindPasswordToggle and
        // the base-class helpers then use.
        initViews();
        bindPasswordToggle();
        initLayout();
        setupButtons(rootView);
        setTitleVisible(rootView, true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so updates only reach a visible screen. The
        // two calls must stay paired, since unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void initViews() {
        resources = WAApplication.instance.getResources();
        topHintText = (TextView) rootView.findViewById(R.id.vtxt0);
        ssidText = (TextView) rootView.findViewById(R.id.vtxt1);
        passwordHintText = (TextView) rootView.findViewById(R.id.vtxt2);
        passwordEdit = (EditText) rootView.findViewById(R.id.vedit1);
        showPasswordToggle = (ToggleButton) rootView.findViewById(R.id.vtoggle1);
        wifiIcon = (ImageView) rootView.findViewById(R.id.vimg1);

        // The two hint labels may be missing from the layout, but passwordEdit and ssidText are
        // used below without checks, so the layout must provide them.
        if (null != topHintText) {
            String currRouter = SkinHelper.lookupString("dev_curr_hint_router") + "  ";
            topHintText.setText(currRouter);
        }
        passwordEdit.setHint(SkinHelper.lookupString("adddevice_Please_enter_Wi_Fi_password"));

        if (null != passwordHintText) {
            String passwordHint = SkinHelper.lookupString("deviceflow_passwordinput_005");
            passwordHintText.setText(passwordHint);
        }

        String backStr = SkinHelper.lookupString("adddevice_BACK");
        setPrevText(rootView, SkinHelper.formatTitle(backStr));

        String nextText = SkinHelper.lookupString("adddevice_NEXT");
        setNextText(rootView, nextText);

        String titleText = SkinHelper.lookupString("adddevice_Wi_Fi_Info").toUpperCase();
        setTitleText(rootView, titleText);

        // With no connection info, ssid keeps its earlier value (null on first creation) and the
        // SSID and password fields are left unchanged.
        WifiInfo wifiInfo = WifiHelper.getConnectionInfo2();
        if (null != wifiInfo) {
            ssid = wifiInfo.getSSID();
        }
        if (ssid != null) {
            // Prefills the password that onNextClicked saved for this same raw SSID, if any.
            String password = passwordStore.getPassword(ssid);
            passwordEdit.setText(password);
            String ssidName = WAApplication.instance.trimQuotes(ssid);
            ssidText.setText(ssidName);
        }
    }

    public void bindPasswordToggle() {
        showPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard();
                // Checked shows the password as plain text and unchecked masks it. Both keep
                // TYPE_CLASS_TEXT, so the field stays a text field.
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                passwordEdit.requestFocus();
                // Places the cursor after the last character, e.g. at index 8 for an
                // eight-character password.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }

            // Only WIFI_STATE_ENABLED changes the screen; every other state, including a missing
            // extra read as 0, leaves it as it is.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLING:
                    break;

                case WifiManager.WIFI_STATE_ENABLED:
                    WifiInfo wifiInfo = WifiHelper.getConnectionInfo2();
                    if (null != wifiInfo) {
                        // Overwrites the shared ssid, so a later Next saves under the network that
                        // was current when Wi-Fi came back on.
                        ssid = wifiInfo.getSSID();
                        if (ssid != null) {
                            String password = passwordStore.getPassword(ssid);
                            passwordEdit.setText(password);
                            String ssid1 = WifiHelper.stripQuotes(ssid);
                            ssidText.setText(ssid1);
                        }
                    }
                    break;
            }
        }


    };

    public void initLayout() {
        refreshRootView();
    }

    public void refreshRootView() {
        if (rootView == null)
            return;
    }

    // click the previous
    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // getActivity returns null once the fragment is detached, so navigation is skipped in that
        // case.
        if (getActivity() != null) {
            if (DeviceRegistry.getInstance().hasDevices() == true) {
                // cancel easylink setup
                getActivity().finish();
            } else {
                // go back to the device search step
                ((LinkDeviceAddActivity) getActivity())
                        .showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_DEVICES_SEARCH);
            }
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        String value = passwordEdit.getText().toString();
        // The typed text is saved even when empty. With no known network the click is ignored and
        // the step does not change.
        if (ssid != null) {
            passwordStore.savePassword(ssid, value);
            ((LinkDeviceAddActivity) getActivity()).setPassword(value);
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_WPS);
        }
    }
}

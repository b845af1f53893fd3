/*
 * Asks for the Wi-Fi password of the phone's current network before connecting the chosen
 * Bluetooth device. The SSID is read when the views are built and again whenever a Wi-Fi state
 * broadcast reports enabled; each time, any password saved for that SSID in PasswordStore is
 * filled in and the name is shown without quotes. The receiver is registered in onResume and
 * unregistered in onPause, and Wi-Fi turning off disables the connect button. Connect saves the
 * typed password under the SSID and moves to the connecting page with the device given through
 * setDevice.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.util.ShapeFactory;

import config.ThemeColors;

public class FragBLELink2InputPassword extends FragBLELink2Base {
    TextView info1Text, info2Text, wifiNameText;
    EditText passwordEdit;
    ToggleButton passwordToggle;
    Button connectButton;
    RelativeLayout passwordLayout;
    private IntentFilter wifiFilter;
    /**
     * Set by the previous page before this one is shown, and passed unchanged to the connecting
     * page.
     */
    private BluetoothDevice device;

    /**
     * Current network name as WifiInfo reports it, possibly still in quotes; used as the key for
     * saving and loading the password.
     */
    private String ssid = null;
    private PasswordStore passwordStore = null;
    /**
     * When true, going back finishes the whole activity instead of popping this page.
     */
    boolean closeOnDone = false;

    public void setCloseOnDone(boolean close) {
        this.closeOnDone = close;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wifiFilter = new IntentFilter();
        // Only Wi-Fi on/off state changes are received, not switches between networks.
        wifiFilter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);

        passwordStore = new PasswordStore(getActivity());

        // Pans the window rather than resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_blelink2_input_password, null);
        initViews();
        bindListeners();
        setupViews();
        initPageView(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering also delivers the
        // current state at once, refreshing the button and SSID on every resume.
        getActivity().registerReceiver(wifiReceiver, wifiFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws.
        getActivity().unregisterReceiver(wifiReceiver);
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }
            WifiInfo info = null;
            String ssid = null;
            // A missing extra defaults to 0, which is WIFI_STATE_DISABLING, so it changes nothing.
            int wifi_state = intent.getIntExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifi_state) {

                case WifiManager.WIFI_STATE_DISABLING:
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    if (connectButton.isEnabled()) {
                        connectButton.setEnabled(false);
                    }
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    if (connectButton.isEnabled() == false) {
                        connectButton.setEnabled(true);
                    }

                    info = WifiHelper.getConnectionInfo2();
                    if (info != null) {

                        ssid = info.getSSID();
                            // Updates the fragment's field, which the local of the same name
                            // hides, so Connect saves under the newest SSID.
                            FragBLELink2InputPassword.this.ssid = ssid;

                        if (ssid != null) {
                            String pw = passwordStore.getPassword(ssid);

                            // Fills in the stored password for this network, replacing whatever
                            // was typed.
                            passwordEdit.setText(pw);

                            String wifiName = WifiHelper.stripQuotes(ssid);
                            wifiNameText.setText(wifiName);
                        }
                    }
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        info1Text = (TextView) contentView.findViewById(R.id.tv_info1);
        info2Text = (TextView) contentView.findViewById(R.id.tv_info2);
        wifiNameText = (TextView) contentView.findViewById(R.id.vtxt_wifi_name);
        passwordEdit = (EditText) contentView.findViewById(R.id.edit_router_pwd);
        passwordLayout = (RelativeLayout) contentView.findViewById(R.id.password_layout);
        passwordToggle = (ToggleButton) contentView.findViewById(R.id.pwd_shower);
        connectButton = (Button) contentView.findViewById(R.id.btn_connect);

        info1Text.setText(SkinHelper.lookupString("newble_024"));
        info2Text.setText(SkinHelper.lookupString("newble_026"));
        passwordEdit.setHint(SkinHelper.lookupString("newble_025"));
        connectButton.setText(SkinHelper.lookupString("newble_027"));

        // First read of the SSID; the receiver repeats it whenever Wi-Fi becomes enabled.
        WifiInfo info = WifiHelper.getConnectionInfo2();
        if (info != null) {
            ssid = info.getSSID();
        }
        if (ssid != null) {
            String pw = passwordStore.getPassword(ssid);
            passwordEdit.setText(pw);

            String wifiName = WAApplication.trimQuotes(ssid);
            wifiNameText.setText(wifiName);
        }

        passwordEdit.setHint(SkinHelper.lookupString("Enter password"));

        setHeaderBackVisible(contentView, false);
        setHeaderTitleVisible(contentView, true);
        setHeaderCloseVisible(contentView, true);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                hideKeyboard(passwordEdit);

                String pw = passwordEdit.getText().toString();
                // Without a known SSID the password is not saved, but the flow still goes on to
                // the connecting page.
                if (ssid != null) {
                    passwordStore.savePassword(ssid, pw);
                }

                FragBLELink2Connecting connecting = new FragBLELink2Connecting();
                connecting.setBluetoothDevice(device);
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(connecting, true);
            }
        });
        passwordToggle.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard(passwordEdit);

                if (isChecked) {
                    // Checked shows the password as plain text; unchecked masks it again.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.requestFocus();

                // Puts the cursor back at the end of any text after the input type change.
                if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
            }
        });
    }

    @Override
    public void setupViews() {
        super.setupViews();
        applyBackground();


        // These four helpers only style views: the Wi-Fi icon beside the network name, the
        // toggle's background, the password box's shape and the connect button; they need the
        // views found in initViews.
        initBluetoothAdapter();
        requestLocationPermission();
        checkBluetoothAvailable();
        enableBluetooth();
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            hideKeyboard(passwordEdit);
            // closeOnDone decides between ending the activity and returning to the previous page.
            if (this.closeOnDone) {
                getActivity().finish();
            }
            else {
                FragmentNavigator.popBackStack(getActivity());
            }
        }
    }

    private void applyBackground() {

        if (info1Text != null) {
            info1Text.setTextColor(ThemeColors.primaryTextColor);
        }
        if (info2Text != null) {
            info2Text.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (wifiNameText != null) {
            wifiNameText.setTextColor(ThemeColors.primaryTextColor);
        }
    }

    private void initBluetoothAdapter() {
        Drawable iconDrawable = SkinHelper.getTintedDrawable("deviceaddflow_passwordinput_002", ThemeColors.primaryTextColor);
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            // The icon is placed to the left of the network name.
            wifiNameText.setCompoundDrawables(iconDrawable, null, null, null);
        }
    }

    private void checkBluetoothAvailable() {
        // Builds the password box background from the width_2 and width_10 dimensions and the
        // accent color; the box keeps its old background if the factory returns null.
        GradientDrawable gradientDrawable = new ShapeFactory().createRectangle(
                (int) WAApplication.appResources.getDimension(R.dimen.width_2),
                ThemeColors.accentColor,
                (int) WAApplication.appResources.getDimension(R.dimen.width_10),
                false,
                -1,
                0xff);
        if (gradientDrawable != null) {
            passwordLayout.setBackground(gradientDrawable);
        }
    }

    private void requestLocationPermission() {
        Drawable backgroundDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "select_icon_pwd_shower_ggmm");
        backgroundDrawable = SkinHelper.mutateDrawable(backgroundDrawable);

        // Checked and unchecked states use the same secondary text color.
        ColorStateList colorList = SkinHelper.createCheckedColorList(ThemeColors.secondaryTextColor, ThemeColors.secondaryTextColor);
        Drawable backgroundDrawableList = SkinHelper.tintDrawableWithList(backgroundDrawable, colorList);
        if (passwordToggle != null && backgroundDrawableList != null) {
            passwordToggle.setBackground(backgroundDrawableList);
        }
    }

    private void enableBluetooth() {
        // Tints a fresh, mutated button background with the normal and pressed colors, bounded to
        // its minimum size.
        ColorStateList btnTextColors = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        Drawable buttonDrawable = getResources().getDrawable(R.drawable.btn_background);
        buttonDrawable = SkinHelper.mutateDrawable(buttonDrawable);
        if (btnTextColors != null) {
            buttonDrawable = SkinHelper.tintDrawableWithList(buttonDrawable, btnTextColors);
        }
        if (buttonDrawable != null) {

            if (connectButton != null) {
                buttonDrawable.setBounds(0, 0, buttonDrawable.getMinimumWidth(), buttonDrawable.getMinimumHeight());
                connectButton.setBackground(buttonDrawable);
                connectButton.setTextColor(ThemeColors.buttonTextColor);
            }
        }
    }
}

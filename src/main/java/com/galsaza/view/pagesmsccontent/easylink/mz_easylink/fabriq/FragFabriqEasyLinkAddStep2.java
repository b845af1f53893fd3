/*
 * Builds the Wi-Fi password step of the add-device flow, hosted by LinkDeviceAddActivity. onCreate
 * prepares a PasswordStore and a filter for Wi-Fi state changes. initViews reads the current
 * network's SSID into the shared ssid field and fills the password saved for it. While resumed, a
 * receiver refreshes ssid, password and network name when Wi-Fi becomes enabled. The next button
 * saves the typed password under ssid, gives it to the host and shows step 3. The previous button
 * and onBack pop the back stack. applyTheme skins the icons, the eye toggle, the next button and
 * the back arrow.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragFabriqEasyLinkAddStep2 extends FragEasyLinkBackBase {

    private View rootView = null;

    private ImageView iconView1 = null;
    private ImageView iconView2 = null;
    private ImageView iconView3 = null;
    private ImageView iconView4 = null;
    private TextView titleText = null;
    private Resources resources = null;
    private Button nextButton = null;
    private Button prevButton = null;
    private ToggleButton passwordToggle = null;
    private EditText passwordEdit = null;
    private Drawable showDrawable = null;
    private Drawable hideDrawable = null;

    /**
     * Written by initViews and by the Wi-Fi receiver and read by the next button. It stays null
     * until connection info gives a name, and while it is null the next button does nothing.
     */
    private String ssid = null;

    View bottomBar;

    private PasswordStore passwordStore = null;

    private IntentFilter wifiFilter = null;

    /**
     * These text views are null-checked in initViews before use because the layout may lack them.
     * passwordEdit and networkName are not checked.
     */
    private TextView headerText, networkName, passwordLabel, passwordHint;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only WIFI_STATE_CHANGED_ACTION is listened for, so the receiver sees Wi-Fi being turned
        // on or off but not other connection changes.
        wifiFilter = new IntentFilter();
        wifiFilter.addAction( WifiManager.WIFI_STATE_CHANGED_ACTION );
        // onCreate runs after the fragment is attached, so getActivity() here returns the host
        // that the store is built with.
        passwordStore = new PasswordStore( getActivity() );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if ( rootView == null )
        {
            rootView = inflater.inflate( R.layout.frag_fabriq_link_add_step2, null );
        }

        initViews();
        setListeners();

        refresh();
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver is live only while the
        // fragment is resumed. Each call must stay paired, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().registerReceiver( wifiReceiver, wifiFilter );
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getActivity().unregisterReceiver( wifiReceiver );
    }

    /** Initialize views */
    public void initViews() {
        resources = WAApplication.instance.getResources();

        bottomBar = rootView.findViewById(R.id.easy_link_fabriq_step_btm);

        headerText = (TextView) rootView.findViewById(R.id.vtxt1);
        networkName = (TextView) rootView.findViewById(R.id.vtxt2);
        iconView1 = (ImageView) rootView.findViewById(R.id.vimg1);
        iconView2 = (ImageView) rootView.findViewById(R.id.vimg2);
        iconView3 = (ImageView) rootView.findViewById(R.id.vimg3);

        // buttons
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        titleText = (TextView) rootView.findViewById(R.id.vtxt_title);

        // password
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        passwordEdit = (EditText) rootView.findViewById(R.id.vedit1);

        passwordHint = (TextView) rootView.findViewById(R.id.vtxt3);
        passwordLabel = (TextView) rootView.findViewById(R.id.vtxt4);

        if (passwordHint != null) {
            passwordHint.setText(SkinHelper
                    .lookupString("adddevice_Please_enter_Wi_Fi_password"));
        }

        if (headerText != null) {
            headerText
                    .setText(SkinHelper
                            .lookupString("Your speaker will be configured on the following network:"));
        }

        if (passwordLabel != null) {
            passwordLabel.setText(SkinHelper.lookupString("adddevice_Password"));
        }

        passwordEdit
                .setHint(SkinHelper.lookupString("adddevice_Password"));

        // buttons
        nextButton.setText(SkinHelper.lookupString("adddevice_Continue")
                .toUpperCase());

        // common
        titleText.setText(SkinHelper.formatTitle(SkinHelper
                .lookupString("adddevice_setup")));

        // The raw SSID, including any quotes WifiInfo puts around it, is the key for the password
        // store. Only the trimmed copy is shown to the user.
        WifiInfo info = WifiHelper.getConnectionInfo2();
        if (info != null)
        {
            ssid = info.getSSID();
        }
        if ( ssid != null )
        {
            String password = passwordStore.getPassword( ssid );
            passwordEdit.setText( password );

            String trimmedSsid = WAApplication.trimQuotes( ssid );
            networkName.setText( trimmedSsid );
        }
    }

    /** Set listeners for components */
    public void setListeners() {
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked shows the password as visible text and unchecked masks it. The eye
                // images are swapped only when applyTheme has loaded them.
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if (showDrawable != null)
                        passwordToggle.setBackgroundDrawable(showDrawable);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (hideDrawable != null)
                        passwordToggle.setBackgroundDrawable(hideDrawable);
                }
                // After the input type change, the field gets focus back and the cursor is moved
                // to the end of the current text.
                passwordEdit.requestFocus();
                passwordEdit
                        .setSelection(passwordEdit.getText().toString().length());
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is taken as typed; an empty field is saved and passed on unchanged.
                String password = passwordEdit.getText().toString();
                // 保存password
                if (ssid != null)
                {
                    // The password is stored for this SSID before the host receives it and moves
                    // to step 3, so the next visit to this step on the same network fills it in
                    // again.
                    passwordStore.savePassword(ssid, password);
                    ((LinkDeviceAddActivity)getActivity()).setPassword(password);
                    ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP3, true);
                }
            }
        });
    }

    @Override
    public void onBack()
    {
        // Same action as the previous button: leaves this step by popping the fragment back stack
        // when attached.
        if(getActivity() != null)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    public void refresh()
    {
        applyTheme();
    }

    // Apply the internal theme.
    private void applyTheme() {
        // just for safe
        if (rootView != null) {
            bottomBar.setBackgroundColor(ThemeColors.bottomBarColor);
            // Left icon
            Drawable icon = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_006");
            if (icon != null) {
                iconView1.setBackgroundDrawable(icon);
            } else {
                iconView1.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            // password icon
           icon = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_001");
            if (icon != null) {
                iconView2.setBackgroundDrawable(icon);
            } else {
                iconView2.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            // Right icon
            icon = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_002");
            if (icon != null) {
                iconView3.setBackgroundDrawable(icon);
            } else {
                iconView3.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            // Eye button
            showDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_004");
            hideDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_003");
            if ( passwordToggle.isChecked() && showDrawable != null )
                passwordToggle.setBackgroundDrawable(showDrawable);
            else if ( !passwordToggle.isChecked() && hideDrawable != null )
                passwordToggle.setBackgroundDrawable(hideDrawable);

            // Next button
            Drawable nextDrawable = resources.getDrawable( R.drawable.alexa_button8 );
            nextDrawable = SkinHelper.mutateDrawable( nextDrawable );
            ColorStateList list = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
            if (list != null) {
                nextDrawable = SkinHelper.tintDrawableWithList(nextDrawable, list);
            }

            if (nextDrawable != null && nextButton != null) {
                nextButton.setBackground(nextDrawable);
            }

            Drawable icon_back = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            if (icon_back != null)
            {
                // Bounds are needed because setCompoundDrawables uses the drawable's own bounds
                // instead of sizing it.
                icon_back.setBounds(0, 0, icon_back.getMinimumWidth(), icon_back.getMinimumHeight());
                prevButton.setCompoundDrawables(icon_back, null, null, null);
            }
        }
    }

    /** WiFi state change receiver */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ( intent != null && context != null )
            {
                // A missing extra reads as 0, which is not WIFI_STATE_ENABLED, so such broadcasts
                // fall to the default case and change nothing.
                int state = intent.getIntExtra( WifiManager.EXTRA_WIFI_STATE, 0 );
                switch ( state )
                {
                    case WifiManager.WIFI_STATE_ENABLED:
                        // Only the enabled state is handled. It reloads connection info and
                        // overwrites the shared ssid that the next button saves under, then
                        // replaces whatever is in the password field with the password stored for
                        // the new name.
                        WifiInfo info = WifiHelper.getConnectionInfo2();
                        if ( info != null )
                        {
                            ssid = info.getSSID();
                            if ( ssid != null )
                            {
                                String password = passwordStore.getPassword( ssid );
                                passwordEdit.setText( password );

                                // Trimmed with stripQuotes here but with WAApplication.trimQuotes in
                                // initViews, so the two ways of showing the name must match.
                                String trimmedSsid = WifiHelper.stripQuotes( ssid );
                                networkName.setText( trimmedSsid );
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}

package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.ThemeColors;

/**
 * Shown when the phone has no Wi-Fi (at start-up or when the search loses it). It sends the user
 * to the Wi-Fi settings; as soon as the phone is on a network again the speaker search restarts.
 */
public class FragEasyLinkNoWifi extends FragEasyLinkBackBase {

    private View rootView = null;
    private ImageView imageView;
    private TextView messageText;
    private TextView hintText;
    private Button openWifiSettingsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused across view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_not_enable, null);
        }
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user may come back from the Wi-Fi settings already connected.
        if (WifiHelper.isWifiConnected()) {
            onShow();
        }
    }

    public void initViews() {
        // There is no Back or Next here. The page is left either through the Wi-Fi settings or by
        // the connection coming back.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        setTitleShown(rootView, true);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_connection_lost"));
        imageView = (ImageView) rootView.findViewById(R.id.iv_image);
        imageView.setImageResource(R.drawable.link_no_wifi_icon);
        messageText = (TextView) rootView.findViewById(R.id.tv_txt1);
        hintText = (TextView) rootView.findViewById(R.id.tv_txt2);
        openWifiSettingsButton = (Button) rootView.findViewById(R.id.next);
        // The layout has three buttons; only the first, which opens Wi-Fi settings, is used.
        rootView.findViewById(R.id.next1).setVisibility(View.GONE);
        rootView.findViewById(R.id.next2).setVisibility(View.GONE);

        messageText.setText(SkinHelper.lookupString("adddevice_Open_Wi_Fi_settings_on_your_mobile_device_and_connect_to_the_network__n__"));
        hintText.setText(SkinHelper.lookupString("adddevice_To_continue_check_your_mobile_device_s_Wi_Fi_settings_"));
        openWifiSettingsButton.setText(SkinHelper.lookupString("adddevice_Open_Wi_Fi_settings"));
    }

    public void bindListeners() {
        openWifiSettingsButton.setOnClickListener(NoWifiClickListener.create(this));
    }

    /**
     * Static so NoWifiClickListener can call it; the view argument is unused.
     */
    static void handleNoWifiClick(FragEasyLinkNoWifi fragment, View view) {
        fragment.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }

    public void applyTheme() {
        applyTheme(rootView);
        messageText.setTextColor(ThemeColors.textColor);
        hintText.setTextColor(ThemeColors.textColor);
        openWifiSettingsButton.setTextColor(ThemeColors.buttonTextColor);
        openWifiSettingsButton.setBackground(SkinHelper.getButtonBackground());
    }

    /** The phone is on a Wi-Fi network again: search for speakers. */
    @Override
    public void onShow() {
        // onShow is called both by the flow and by onResume above, so it must stay safe to run
        // more than once.
        super.onShow();
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
        }
    }
}

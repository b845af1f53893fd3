/*
 * Shows the instructions for joining the speaker's hotspot and keeps the Continue label in step
 * with the phone's Wi-Fi, recomputing it on resume, show and hide through
 * WifiHelper.isConnectedToDevice. goNext branches on the same test. Off the hotspot it sends the
 * user to the system Wi-Fi settings; on it, it takes the current SSID as the DuerApDevice to
 * configure and shows the choose-network step. Back returns to whichever step led here, chosen by
 * AppConfig.useBaiduDeviceList as the mode-selection page does going forward.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import config.AppConfig;
import config.ThemeColors;

/**
 * 百度直连-准备: asks the user to join the speaker's own Wi-Fi (its name starts with the hotspot
 * header) in the system settings and to come back. Once the phone is on it, Continue records the
 * hotspot as the device to configure and goes on to choosing the router. A link leads to the WPS
 * help for a speaker whose hotspot cannot be found.
 */
public class FragBaiduDirectReady extends FragBaiduLinkBase {

    private View rootView = null;
    private TextView firstLabel;
    private TextView secondLabel;
    private LinearLayout tipLayout;
    private ImageView hotspotImage;
    private Button continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; views are still looked up and styled again on each
        // onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_baidu_direct_wps, null);
        }
        initViews();
        setListeners();
        applyStyle();
        setupNavButtons(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the system Wi-Fi settings resumes this fragment, so the label reflects
        // the network the user just picked.
        updateContinueText();
    }

    public void initViews() {
        firstLabel = (TextView) rootView.findViewById(R.id.txt_lable1);
        secondLabel = (TextView) rootView.findViewById(R.id.txt_lable2);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.rl_tip2);
        hotspotImage = (ImageView) rootView.findViewById(R.id.vimg_wps);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);

        setTitleText(rootView, SkinHelper.lookupString("adddevice_setup").toUpperCase());
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);

        // XXXX in the hint text is a placeholder that is replaced with the hotspot name header.
        firstLabel.setText(wifiSettingsHint.replaceAll("XXXX", deviceNameHeader));
        secondLabel.setText(SkinHelper.lookupString("adddevice_Then__come_back_to_this_App_"));
        // When SkinHelper gives no drawable, the image set by the layout is kept.
        Drawable hint = SkinHelper.getDrawable(directConnectHint);
        if (hint != null) {
            hotspotImage.setImageDrawable(hint);
        }
        updateContinueText();
    }

    public void setListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only calls goNext, which decides between opening the settings and
                // moving to the next step.
                goNext();
            }
        });
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip opens the WPS help by replacing the fragment rather than through a
                // STEPLINK step.
                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(new FragBaiduDirectWPS(), true);
                }
            }
        });
    }

    private void applyStyle() {
        setStepBackground(rootView, new ColorDrawable(ThemeColors.stepBackgroundColor));
        rootView.setBackgroundColor(ThemeColors.pageBackgroundColor);
        firstLabel.setTextColor(ThemeColors.labelTextColor);
        secondLabel.setTextColor(ThemeColors.labelTextColor);
        continueButton.setTextColor(ThemeColors.buttonTextColor);
        // Mutated so that the tint below changes only this button's drawable and not the state
        // shared with other users of the resource.
        Drawable btnNormal = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        continueButton.setBackground(SkinHelper.tintDrawableWithList(btnNormal,
                SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor)));
    }

    /** Continue goes on when the phone is on the speaker; otherwise it opens the Wi-Fi settings. */
    private void updateContinueText() {
        // onShow or onHide may run before onCreateView has bound the button; in that case there is
        // nothing to relabel.
        if (continueButton == null) {
            return;
        }
        if (WifiHelper.isConnectedToDevice()) {
            continueButton.setText(SkinHelper.lookupString("adddevice_Continue"));
        } else {
            continueButton.setText(SkinHelper.lookupString("adddevice_Open_Wi_Fi_settings"));
        }
    }

    /** The phone changed networks while this page was shown. */
    @Override
    public void onShow() {
        super.onShow();
        updateContinueText();
    }

    @Override
    public void onHide() {
        super.onHide();
        updateContinueText();
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() == null) {
            return;
        }
        // Mirrors the forward choice in FragBaiduDirectSelectMode: the device-list step when
        // useBaiduDeviceList is set, and the login-ready step otherwise.
        if (AppConfig.useBaiduDeviceList) {
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_DEVICE_LIST, false);
        } else {
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_LOGIN_READY, false);
        }
    }

    @Override
    public void goNext() {
        super.goNext();
        if (getActivity() == null) {
            return;
        }
        // Off the speaker's hotspot, Continue only opens the system Wi-Fi settings, and onResume
        // relabels the button on return.
        if (!WifiHelper.isConnectedToDevice()) {
            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            return;
        }
        // Picks the speaker the phone now reaches through its hotspot as the setup device.
        checkDeviceReady();
        WifiInfo info = WifiHelper.getConnectionInfo2();
        // The SSID is passed through trimQuotes; with no connection info an empty name is used.
        String ssid = info == null ? "" : WAApplication.trimQuotes(info.getSSID());
        AppLogger.log("XIAODUZHIJIA_LINK", getTagName() + "on the speaker hotspot " + ssid);
        // The hotspot's SSID becomes the setup device before the choose-network step is shown.
        setDevice(new DuerApDevice(ssid));
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_CHOOSE_NETWORK);
    }
}

/*
 * Setup page that asks the user to switch the phone to the Wi-Fi network named by the selected
 * device model, and that leaves automatically once the phone is on it. onCreateView inflates the
 * layout once and then runs loadEntries, bindEvents and refreshTheme in that order, since the
 * later two read the view fields loadEntries fills. Each onResume compares the current SSID with
 * ssid. On a match it sets the static LinkDeviceAddActivity.sameNetworkConfirmed and goes back.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.ThemeColors;

/**
 *
 * Device setup page asking to switch the phone to the speaker's Wi-Fi network
 *
 */
public class FragDirectEZ3AnotherNetwork extends FragDirectLinkBase {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////// Entries ///////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private View rootView;

    /**
     * Holds the instruction text with the ssid highlighted; label2 holds the "return to this app"
     * line.
     */
    TextView label1;
    TextView label2;
    private Button wifiSettingButton = null;

    /**
     * Hex-decoded from the selected model's ssid by loadEntries; it keeps its previous value, ""
     * at first, when no model is selected.
     */
    String ssid = "";
    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////Initializing ///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////

    // Fragment 中有关生命周期的函数，这里处理 initView，setActions，refreshStatus 等等的逻辑
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across view recreations, but loadEntries, bindEvents and
        // refreshTheme still run every time.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.frag_directez3_another_network, null);

        }
        loadEntries();
        bindEvents();
        refreshTheme();

        initHeader(rootView);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Android reports UTF-8 SSIDs wrapped in double quotes, so they are trimmed before
        // comparing.
        String curssid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
        AppLog.logger.log("DIRECT-LINK", getLogTag() + " Current Network: " + curssid);
        // contains accepts substrings: ssid "Speaker" matches a current network "Speaker_5G". An
        // empty ssid is contained in any name, so every network matches.
        if (curssid.contains(ssid)) {
            // The flag is set before navigating, so it is already true when goBack runs.
            LinkDeviceAddActivity.sameNetworkConfirmed = true;
            FragmentNavigator.goBack(getActivity());
        }
    }

    public void loadEntries() {
        label1 = (TextView) rootView.findViewById(R.id.tv_label1);
        label2 = (TextView) rootView.findViewById(R.id.tv_label2);
        wifiSettingButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);

        setHeaderTitle(rootView, SkinHelper.lookupString("adddevice_SET_PHONE_Wi_Fi").toUpperCase());
        setBackButtonVisible(rootView, false);
        setNextButtonVisible(rootView, false);
        if (LinkDeviceAddActivity.selectedModel!= null) {
            // The model stores the SSID as hex text, which is decoded back to a readable name.
            ssid = ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
        }
        // The looked-up text is itself passed through lookupString again, and the result is the
        // format used below.
        String preline1 = SkinHelper.lookupString(SkinHelper.lookupString("adddevice_Change_the_Wi_Fi_of_your_mobile_device_to__________that_is_the_same_network_as_the_speaker_"));

         // format puts ssid into the text's format specifier; without one, the ssid is not
         // inserted and the indexOf below finds nothing.
         preline1 = String.format(preline1, ssid);
        int ipstart =  preline1.indexOf(ssid);
        SpannableString sp= new   SpannableString(preline1);

        // A span is added only when ssid is found after position 0. For example, ssid "Spk1" at
        // index 10 is colored over 10..14. Index 0, -1, or an empty ssid (indexOf gives 0) leaves
        // the text plain.
        if (ipstart > 0) {
            // The span is used only to recolor the ssid and drop the underline; its onClick does
            // nothing.
            ClickableSpan clickspan = new ClickableSpan()
            {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.linkColor);
                    ds.setUnderlineText(false);
                }
                @Override
                public void onClick(View widget)
                {
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the colored range.
            sp.setSpan(clickspan, ipstart, ipstart + ssid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        label1.setText(sp);
        // The transparent highlight hides the tap flash, and LinkMovementMethod is what lets
        // ClickableSpan receive touches.
        label1.setHighlightColor(Color.TRANSPARENT);
        label1.setMovementMethod(LinkMovementMethod.getInstance());

        label2.setText(SkinHelper.lookupString("adddevice_3__Return_to_this_App"));
    }

    public void bindEvents() {
        // findViewById returns null if the layout lacks the id, so no listener is bound in that
        // case.
        if (wifiSettingButton != null) {
            wifiSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system Wi-Fi settings; coming back fires onResume, which redoes
                    // the network check.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });

        }
    }

    public void refreshTheme() {
        applyTheme();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// Private Methods ///////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    private void applyTheme() {
        setPageBackground(rootView, new ColorDrawable(ThemeColors.backgroundColor));
        // These guards let applyTheme run even if a label id is missing from the layout.
        if (label1 != null) label1.setTextColor(ThemeColors.textColor);
        if (label2 != null) label2.setTextColor(ThemeColors.textColor);

        applyHeaderTheme(rootView);

        if(wifiSettingButton!= null) {
            wifiSettingButton.setTextColor(ThemeColors.buttonTextColor);
            Drawable d = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            // The normal and pressed colors are combined into one list, so the tinted
            // btn_background changes color while pressed.
            ColorStateList sl = SkinHelper.createPressedColorList(ThemeColors.buttonColor, ThemeColors.buttonPressedColor);
            Drawable clickDrawable = SkinHelper.tintDrawableWithList(d, sl);

            wifiSettingButton.setBackground(clickDrawable);

        }
    }
}

/*
 * Asks the user to move the phone from the speaker's network to the network the speaker is
 * joining, and closes the flow once that has happened. buildSpannedDescription puts the decoded
 * network name and a Wi-Fi Settings link into the description. isConnectedToTarget compares the
 * phone's current SSID with that name. onResume, onShow and the button all close the activity when
 * the phone is off the device network and on the target; otherwise the button opens Wi-Fi
 * settings.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class FragDirectSwitchNetwork_Android_O extends FragDirectLinkBase {

    private View rootView = null;

    private TextView continueButton;
    private TextView descriptionText;
    private ImageView warnImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logger.write("EZLINK", " FragDirectSwitchNetwork_Android_O onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation is cached; header setup, texts, listeners and theme are applied again on
        // each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_switch_network_android_o, null);
        }
        initBaseViews(rootView);
        setHeaderVisible(rootView, true);
        setCancelVisible(rootView, false);
        setHelpVisible(rootView, false);
        setTitleText(rootView, SkinHelper
                .lookupString("adddevice_Connect_phone_back_to_router")
                .toUpperCase());
        loadEntries();
        setClickListeners();
        initLayout();
        return rootView;
    }

    public void loadEntries() {
        warnImage = (ImageView) rootView.findViewById(R.id.img_warn);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt1);
        continueButton = (TextView) rootView.findViewById(R.id.tv_continue);

        String btnText = SkinHelper.lookupString("adddevice_Wi_Fi_Settings");
        continueButton.setText(btnText);

        buildSpannedDescription();
    }

    private void buildSpannedDescription() {
        // The target network comes from the activity's selected device, whose essid is hex-encoded
        // and decoded to text here. With no selected device, the description keeps whatever the
        // layout provides.
        DeviceItem device = ((LinkDeviceAddActivity) (getActivity())).getSelectedDevice();
        if (device != null) {
            String ssidStr = ByteStringUtils.hexToText(device.devStatus.essid);

            String descText = SkinHelper
                    .lookupString("adddevice_The_speaker_is_connecting_to_network_YYYY__Please_go_to_your_Phone_s_Wi_Fi_Settings_and_connect_to_Y");
            String wifi_Settings = SkinHelper
                    .lookupString("adddevice_Wi_Fi_Settings");
            // The format placeholder takes the Wi-Fi Settings label and each YYYY takes the SSID.
            // For example, a name Home and the label Wi-Fi Settings give a text in which both Home
            // occurrences and the label can be found by index below.
            descText = String.format(descText, wifi_Settings).replace("YYYY", ssidStr);

            // The first and last occurrences of the SSID are styled separately; when the name
            // appears only once, both indices are equal and the same range gets two spans. indexOf
            // on an empty SSID gives 0, which the check below skips.
            final int ssidIndex = descText.indexOf(ssidStr);
            final int lastSsidIndex = descText.lastIndexOf(ssidStr);
            final int wifiSettingsIndex = descText.indexOf(wifi_Settings);

            SpannableString spanText = new SpannableString(descText);

            // Each span is added only when its text starts after position 0, so a match at the
            // very start of the text stays unstyled.
            if (wifiSettingsIndex > 0) {
                // This span is the only one that is underlined and acts on a tap, opening Wi-Fi
                // settings; the SSID spans below only recolor their text and have empty click
                // handlers.
                ClickableSpan wifiSettingsClickable = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ThemeColors.linkColor);
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(i);
                    }

                };
                spanText.setSpan(wifiSettingsClickable, wifiSettingsIndex,
                        wifiSettingsIndex + wifi_Settings.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (lastSsidIndex > 0) {
                ClickableSpan mClickable = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ThemeColors.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                    }

                };
                spanText.setSpan(mClickable, lastSsidIndex,
                        lastSsidIndex + ssidStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (ssidIndex > 0) {
                ClickableSpan mClickable = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ThemeColors.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                    }

                };
                spanText.setSpan(mClickable, ssidIndex,
                        ssidIndex + ssidStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            descriptionText.setText(spanText);
            // A zero highlight color keeps a tapped span from flashing a background, and
            // LinkMovementMethod is what routes taps to the ClickableSpan handlers.
            descriptionText.setHighlightColor(0);
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setClickListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the phone has already left the device network and joined the target, the
                // button finishes the activity; otherwise it sends the user to Wi-Fi settings to
                // switch.
                if (getActivity() != null
                        && getActivity() instanceof LinkDeviceAddActivity) {
                    if (!WifiHelper.isConnectedToDevice() && isConnectedToTarget()) {
                        getActivity().finish();
                    } else {
                        Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(i);
                    }
                }
            }
        });
    }

    public void initLayout() {
        applyTheme();
    }

    private void applyTheme() {
        descriptionText.setTextColor(ThemeColors.contentTextColor);
        continueButton.setTextColor(ThemeColors.buttonTextColor);
        Drawable drawable_btn = WAApplication.instance.getResources()
                .getDrawable(R.drawable.btn_background);

        drawable_btn = SkinHelper.mutateDrawable(drawable_btn);
        drawable_btn = SkinHelper.tintDrawableWithList(drawable_btn,
                SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        continueButton.setBackground(drawable_btn);

        loadWarnIcon();
        applyHeaderTheme(rootView);
    }

    private void loadWarnIcon() {
        // The warning icon is tinted with the warn color and set only when both the drawable and
        // the image view exist.
        Drawable drawableIcon = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_alternateaddfail_002");
        Drawable drawable = SkinHelper.tintDrawable(WAApplication.instance, drawableIcon, ThemeColors.warnIconColor);
        if (drawable != null && warnImage != null) {
            warnImage.setImageDrawable(drawable);
        }
    }

    /**
     * Back and next from the base header do nothing on this page.
     */
    @Override
    public void goBack() {

    }

    @Override
    public void goNext() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            if (!WifiHelper.isConnectedToDevice() && isConnectedToTarget()) {
                getActivity().finish();
            }
        }
    }

    private boolean isConnectedToTarget() {
        // True only when a selected device exists and its decoded essid exactly equals the current
        // SSID with quotes trimmed, case included.
        DeviceItem device = ((LinkDeviceAddActivity) (getActivity())).getSelectedDevice();
        if (device != null) {
            String ssidStr = ByteStringUtils.hexToText(device.devStatus.essid);
            if (ssidStr.equals(WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID()))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (getActivity() != null) {
            if (!WifiHelper.isConnectedToDevice() && isConnectedToTarget()) {
                getActivity().finish();
            }
        }
    }
}

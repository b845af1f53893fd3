/*
 * Shows the final step of BLE setup, after the selected device is on Wi-Fi: it displays the device
 * name, sends the device a default-alarm command, sets its firmware update window and offers
 * either renaming or continuing. onCreateView runs loadCurrentDevice, initViews, bindListeners and
 * onDeviceLoaded in that order, and theming comes last because it styles views that initViews
 * looks up. The Next button and a returning rename screen lead to the same routing: finish the
 * activity, open FragDirectSwitchNetwork_Android_O, or go to FragDirectPureTips or
 * FragDirectPureBatteryMode. The choice depends on alexa_ver, the AppConfig flags and whether the
 * phone is on the device's network. RssiCallback, when given a DeviceProperty, writes the strength
 * label and redraws the strength bar through updateStrengthBar.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.firmware.FirmwareUpdate;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragDirectPureBatteryMode;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragDirectPureTips;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.PureConfigStore;
import config.AppConfig;
import config.ThemeColors;

public class FragBLEConnSuccess extends FragBLEBase {
    /**
     * Package-private so that RssiCallback can update them through its container reference.
     */
    TextView strengthTip, weakWifiTip;
    /**
     * Kept across onCreateView calls and inflated only when null, so a recreated view reuses the
     * same tree while initViews binds its children again.
     */
    View rootView;
    SeekBar strengthSeekBar;

    private Button renameButton, nextButton;
    private TextView connectedText, nameTitle;
    private ImageView successImage;

    /**
     * Ends with a space because it is prefixed directly to the BLE-SETUP log messages.
     */
    private final String logTag = "FragBLEConnSuccess ";

    private final String chipModelA113 = "AmlogicA113";
    private final String chipModelA111 = "AmlogicA111";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout parameters are not resolved
        // against the container.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_direct_connect_success, null);
        // initViews must run before bindListeners and onDeviceLoaded, since both use the buttons
        // and text views it looks up.
        loadCurrentDevice();
        initViews();
        bindListeners();
        onDeviceLoaded();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base class's onShow runs on every resume, not only on first creation.
        onShow();
    }

    private void loadCurrentDevice() {
        // The cast assumes the host is LinkDeviceAddActivity; any other host throws
        // ClassCastException here.
        LinkDeviceAddActivity container = (LinkDeviceAddActivity) getActivity();
        final DeviceItem curDevice = container.getSelectedDevice();
        if (curDevice != null)
            DeviceCommands.sendAlarmDefault(curDevice);
    }

    public void initViews() {
        strengthSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_strength);
        strengthTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip);
        weakWifiTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        successImage = (ImageView) rootView.findViewById(R.id.vezlink_success_imga);

        // The weak-signal message is three looked-up strings joined with newlines: a warning and
        // two numbered suggestions.
        String wifiWeakTips = SkinHelper.lookupString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_");
        wifiWeakTips += "\n" + SkinHelper.lookupString("adddevice_1_Please_move_the_device_closer_to_the_router");
        wifiWeakTips += "\n" + SkinHelper.lookupString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
        FontManager.setTextWithStyle(weakWifiTip, wifiWeakTips, -1);

        weakWifiTip.setVisibility(View.INVISIBLE);

        renameButton = (Button) rootView.findViewById(R.id.btn_connect_success_rename);
        nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);
        // The label starts as the strength format string filled with the loading text;
        // RssiCallback later fills the same format with a percentage.
        FontManager.setTextWithStyle(strengthTip, String.format(SkinHelper.lookupString("adddevice_Current_Wi_Fi_strength_of_device___"), SkinHelper.lookupString("adddevice_Loading____")), Typeface.NORMAL);

        renameButton.setText(SkinHelper.lookupString("adddevice_Use_a_different_name"));
        nextButton.setText(SkinHelper.lookupString("adddevice_Keep_this_name"));

        LinkDeviceAddActivity container = (LinkDeviceAddActivity) getActivity();
        // There is no null check here, so initViews needs a selected device: its Name is read
        // directly when the name text is set.
        DeviceItem curDevice = container.getSelectedDevice();


        // Sets up the shared header through the FragBLEBase helpers: the title is shown, the
        // previous-step control is turned off and the title is the Wi-Fi setup string.
        setTitleShown(rootView, true);
        setViewShown(rootView, false);
        setPrevVisible(rootView, false);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));

        connectedText = (TextView) rootView.findViewById(R.id.tvConnected);
        nameTitle = (TextView) rootView.findViewById(R.id.tv_name_title);
        FontManager.setTextWithStyle(connectedText, SkinHelper.lookupString("adddevice_Speaker_connected"), Typeface.BOLD);
        FontManager.setTextWithStyle(nameTitle, SkinHelper.lookupString("adddevice_Your_speaker_s_name"), Typeface.BOLD);

        TextView nameText = (TextView) rootView.findViewById(R.id.tv_name_content);
        nameText.setText(curDevice.Name);

        // All three strength views start GONE; updateStrengthBar makes only the bar visible again,
        // and RssiCallback switches the weak tip between VISIBLE and INVISIBLE.
        strengthSeekBar.setVisibility(View.GONE);
        strengthTip.setVisibility(View.GONE);
        weakWifiTip.setVisibility(View.GONE);
    }

    // Shows the device's reported Wi-Fi strength
    private class RssiCallback implements DeviceCommands.PropertyCallback {
        final FragBLEConnSuccess container;

        RssiCallback(FragBLEConnSuccess container) {
            this.container = container;
        }

        @Override
        public void onSuccess(String rawResponse, DeviceProperty property) {
            // The RSSI is turned into a percentage and tested against 50. For example, 42 gives
            // the label "42%" and shows the weak tip, while 51 hides it.
            final int signal = WifiHelper.rssiToQuality(property.rssi);
            String label = signal + "%";
            String Message = SkinHelper.lookupString("adddevice_Current_Wi_Fi_strength_of_device___");
            FontManager.setTextWithStyle(this.container.strengthTip, String.format(Message, label), Typeface.NORMAL);
            if (signal <= 50) {
                this.container.weakWifiTip.setVisibility(View.VISIBLE);
            } else {
                this.container.weakWifiTip.setVisibility(View.INVISIBLE);
            }

            this.container.updateStrengthBar(signal);
        }

        @Override
        public void onFailure(Throwable error) {
        }
    }

    /**
     * Picks the progress image by band. At most 33 uses the 003 image; 34 to 66 uses 004; 100 or
     * more uses 005; 67 to 99 falls to the else branch and uses 005_1. For example, 80 fails both
     * earlier tests and gets 005_1, while 100 gets 005.
     */
    private void updateStrengthBar(int signal) {
        // The old drawable's bounds are saved so they can be put on the new layered drawable,
        // which would otherwise have empty bounds until the next layout pass.
        Rect bounds = strengthSeekBar.getProgressDrawable().getBounds();
        Drawable ndraw = new ColorDrawable(Color.TRANSPARENT);
        Drawable mdraw = new ColorDrawable(Color.TRANSPARENT);
        Drawable drawable = null;
        if (signal <= 33) {
            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
        } else if (signal <= 66 || signal >= 100) {
            if (signal <= 66) {
                drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
            } else {
                drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
            }
        } else {
            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
        }


        // Scales the image horizontally from the left by the drawable level the SeekBar derives
        // from its progress; -1 leaves the height unscaled.
        ScaleDrawable sdraw = new ScaleDrawable(drawable, Gravity.LEFT, 1.0f, -1f);
        // The background and secondary-progress layers are transparent, so only the scaled
        // progress image is visible.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{ndraw, mdraw, sdraw});

        // The standard ids let the SeekBar find each layer by role when it sets levels.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        strengthSeekBar.setVisibility(View.VISIBLE);
        strengthSeekBar.setProgress(signal);
        strengthSeekBar.setProgressDrawable(layerDrawable);
        strengthSeekBar.getProgressDrawable().setBounds(bounds);
    }


    public void bindListeners() {
        nextButton.setOnClickListener(v -> goNext());
        renameButton.setOnClickListener(v -> openAliasSettings());
    }

    /**
     * The firmware window is set only when both the device and its devStatus are present; the
     * theme is applied in every case.
     */
    public void onDeviceLoaded() {
        LinkDeviceAddActivity container = (LinkDeviceAddActivity) getActivity();
        final DeviceItem currentDevice = container.getSelectedDevice();

        if (currentDevice != null) {

            if (currentDevice.devStatus != null) {
                AppLog.error("BLE-SETUP", logTag + "------curDevice.devStatus.hardware------ is" + currentDevice.devStatus.hardware);
                this.upgradeSilently(currentDevice);
            }
        }
        applyTheme();
    }

    /**
     * The annotation only suppresses lint API checks for this method; it adds no runtime version
     * guard.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTheme() {
        strengthTip.setTextColor(ThemeColors.tipTextColor);
        weakWifiTip.setTextColor(ThemeColors.tipTextColor);
        applyTheme(rootView);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        // Both buttons get the same pressed-state color list, but on different base drawables:
        // btn_background2 for Next and btn_background for rename.
        Drawable nextBackground = SkinHelper.tintDrawableWithList(
                SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2)),
                SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        nextButton.setBackground(nextBackground);
        Drawable renameBackground = SkinHelper.tintDrawableWithList(
                SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)),
                SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        renameButton.setTextColor(ThemeColors.buttonTextColor);
        renameButton.setBackground(renameBackground);
    }


    /**
     * Hands the device to AliasSettingActivity through its static currentDevice field, which must
     * be set before the activity starts. The activity is launched with request code 1, which
     * onActivityResult checks for.
     */
    final void openAliasSettings() {
        LinkDeviceAddActivity container = (LinkDeviceAddActivity) getActivity();
        DeviceItem curDevice = container.getSelectedDevice();
        if (curDevice != null) {
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp",
                    curDevice);
            Intent intent = new Intent(getActivity(),
                    AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void goNext() {
        super.goNext();

        // Reads the application-wide selectedDevice rather than the activity's getSelectedDevice.
        // devStatus is dereferenced without a check, so it must be non-null here.
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            AppLog.debug("AMAZON_Alexa", "deviceItem.Name: " + deviceItem.Name + "   " + deviceItem.devStatus.alexa_ver);
            // A blank alexa_ver or the disabled AppConfig flag leads to the network branch. Inside
            // it, the activity finishes unless network switching is enabled and the phone is
            // connected to the device.
            if (StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.alexa_ver) ||
                    !AppConfig.alexaEnabled) {
                if (!AppConfig.switchNetworkEnabled || !WifiHelper.isConnectedToDevice()) {
                    getActivity().finish();
                } else {
                    FragDirectSwitchNetwork_Android_O fragment = new FragDirectSwitchNetwork_Android_O();
                    LinkDeviceAddActivity container = (LinkDeviceAddActivity) getActivity();
                    container.replaceFragment(fragment, false);
                }
            } else {
                // Only a device with a non-blank alexa_ver, while the flag is enabled, reaches the
                // tips and battery-mode screens.
                showPureTips();
            }
        }
    }

    private void showPureTips() {
        // When the PureConfigStore feature is off, the tips screen is shown; when it is on, the
        // flow skips straight to battery mode. Both use the replace flag true, unlike the
        // network-switch screen.
        if (!PureConfigStore.isFeatureEnabled(getActivity())) {
            FragDirectPureTips fragment = new FragDirectPureTips();
            LinkDeviceAddActivity container = (LinkDeviceAddActivity) getActivity();
            container.replaceFragment(fragment, true);
        } else {
            showBatteryMode();
        }
    }

    public void showBatteryMode() {
        FragDirectPureBatteryMode fragment = new FragDirectPureBatteryMode();
        LinkDeviceAddActivity container = (LinkDeviceAddActivity) getActivity();
        container.replaceFragment(fragment, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1 with result 2 counts as a finished rename. Any other pair, such as a
        // cancelled rename, goes to the finish-or-switch branch below. With 1 and 2, data must be
        // non-null, and nothing happens if no device is selected.
        if (requestCode == 1 && resultCode == 2) {
            LinkDeviceAddActivity container = (LinkDeviceAddActivity) getActivity();
            DeviceItem curDevice = container.getSelectedDevice();
            if (curDevice != null) {
                // The extra's presence decides between the tips flow and the network-switch check.
                if (data.hasExtra("Alexa")) {
                    showPureTips();
                } else {
                    // 提示网络切换
                    if (!AppConfig.switchNetworkEnabled || !WifiHelper.isConnectedToDevice()) {
                        getActivity().finish();
                    } else {
                        FragDirectSwitchNetwork_Android_O fragment = new FragDirectSwitchNetwork_Android_O();
                        container.replaceFragment(fragment, false);
                    }
                }

            }
        } else {
            // 提示网络切换
            if (!AppConfig.switchNetworkEnabled || !WifiHelper.isConnectedToDevice()) {
                getActivity().finish();
            } else {
                FragDirectSwitchNetwork_Android_O fragment = new FragDirectSwitchNetwork_Android_O();
                LinkDeviceAddActivity container = (LinkDeviceAddActivity) getActivity();
                container.replaceFragment(fragment, false);
            }
        }
    }

    /**
     * Calls FirmwareUpdate.setUpdateTime with the two fixed strings shown. The result is only
     * logged; the setup flow does not wait for it and does not retry.
     */
    private void upgradeSilently(DeviceItem currentDevice) {
        /**
         * 自动升级参数设置
         */
        FirmwareUpdate.setUpdateTime(currentDevice, "2:0", "5:0", new HttpClient.ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                AppLog.debug("BLE-SETUP", logTag + "------Slience Upgrade Successfully!------");
            }

            @Override
            public void onFailure(Exception error) {
                AppLog.error("BLE-SETUP", logTag + "------Slience Upgrade Failed------");
            }
        });
    }

}

/*
 * Shows the "speaker connected" step of direct setup. On creation it sends a default alarm command
 * to the activity's selected device, fills the localized labels and the device name, and themes
 * the two buttons. The signal-strength views are built but start hidden; WifiStrengthCallback
 * later fills in the tip and calls setStrengthProgress to reveal the bar. "Keep this name" runs
 * goNext, and "Use a different name" opens AliasSettingActivity with request code 1, whose result
 * comes back through onActivityResult. These routes lead to the battery-mode or tips pages, to the
 * network-switch page, or to finishing the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragDirectPureBatteryMode;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragDirectPureTips;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.PureConfigStore;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import config.AppConfig;
import config.ThemeColors;

public class FragDirectConnectSuccess extends FragEasyLinkBackBase {
    Resources resources = WAApplication.instance.getResources();
    /**
     * Cached by onCreateView and reused when the view is created again.
     */
    View rootView;
    SeekBar strengthSeekBar;
    TextView strengthTip;
    TextView strengthWeakTip;
    private TextView connectedText;
    private ImageView successImage;
    private TextView nameTitle;
    private Button renameButton;
    private Button nextButton;
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached in the field, so a recreated view reuses it, but the four
        // setup calls below still run on every onCreateView and rebind and re-theme the same
        // views. No parent is passed to inflate, so the XML root's layout params are not resolved
        // against the container.
        if (rootView == null) rootView = inflater.inflate(R.layout.frag_direct_connect_success, null);
        loadDeviceItem();
        initViews();
        bindListeners();
        initTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The inherited deleteWifiConfiguration runs on every resume, including the return from
        // AliasSettingActivity.
        deleteWifiConfiguration();
    }

    /**
     * Sends DeviceCommands.sendAlarmDefault to the activity's selected device and stores nothing.
     * A null selection is skipped silently. The cast requires the host to be a
     * LinkDeviceAddActivity.
     */
    private void loadDeviceItem() {
        LinkDeviceAddActivity root = (LinkDeviceAddActivity) getActivity();
        DeviceItem item = root.getSelectedDevice();
        if (item != null) {
            DeviceCommands.sendAlarmDefault(item);
        }
    }

    public void initViews() {
        strengthSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_strength);
        strengthTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip);
        strengthWeakTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);

        successImage = (ImageView) rootView.findViewById(R.id.vezlink_success_imga);

        // The weak-signal text is built from three localized lines joined by newlines, a heading
        // and then two suggestions, and is drawn in white.
        String str = SkinHelper.lookupString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_");
        str += "\n" + SkinHelper.lookupString("adddevice_1_Please_move_the_device_closer_to_the_router")
                + "\n" + SkinHelper.lookupString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
        FontManager.setTextWithStyle(strengthWeakTip, str, android.graphics.Color.WHITE);
        strengthWeakTip.setVisibility(View.INVISIBLE);

        renameButton = (Button) rootView.findViewById(R.id.btn_connect_success_rename);
        nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);

        // Until a strength reading arrives, the strength template's placeholder holds the
        // localized loading text. WifiStrengthCallback later fills the same template with a
        // percentage.
        str = String.format(SkinHelper.lookupString("adddevice_Current_Wi_Fi_strength_of_device___"), SkinHelper.lookupString("adddevice_Loading____"));
        FontManager.setTextWithStyle(strengthTip, str, 0);

        renameButton.setText(SkinHelper.lookupString("adddevice_Use_a_different_name"));
        nextButton.setText(SkinHelper.lookupString("adddevice_Keep_this_name"));

        LinkDeviceAddActivity root = (LinkDeviceAddActivity) getActivity();
        // The selected device is read again here for the name label. It is dereferenced without a
        // null check, so this screen needs a selected device.
        DeviceItem item = root.getSelectedDevice();

        // The header shows only the title. Both header nav buttons are hidden, so the two body
        // buttons are the only way forward.
        setTitleShown(rootView, true);
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);

        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));

        connectedText = (TextView) rootView.findViewById(R.id.tvConnected);
        nameTitle = (TextView) rootView.findViewById(R.id.tv_name_title);
        FontManager.setTextWithStyle(connectedText, SkinHelper.lookupString("adddevice_Speaker_connected"), Typeface.BOLD);
        FontManager.setTextWithStyle(nameTitle, SkinHelper.lookupString("adddevice_Your_speaker_s_name"), Typeface.BOLD);

        TextView nameContent = (TextView) rootView.findViewById(R.id.tv_name_content);
        nameContent.setText((item.Name));

        // Hide the signal strength views.
        strengthSeekBar.setVisibility(View.GONE);
        strengthTip.setVisibility(View.GONE);
        strengthWeakTip.setVisibility(View.GONE);
    }

    /**
     * Reveals the strength bar and redraws it for a quality value. One of four icons is picked by
     * band: up to 33, 34 to 66, 67 to 99, and 100 or more. For example, 72 falls in the third
     * band. The icon is wrapped in a ScaleDrawable that scales horizontally from the left, so the
     * progress level shows only the left share of the icon, about 72% for progress 72 if the bar's
     * max is 100.
     */
    final void setStrengthProgress(int progress) {

        // The old drawable's bounds are saved first and applied to the replacement at the end, so
        // the new layered drawable keeps the size of the one it replaces.
        Rect bounds = strengthSeekBar.getProgressDrawable().getBounds();

        Drawable d1 = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        Drawable d2 = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        Drawable d3;

        if (progress <= 33) {
            d3 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
        } else if (progress <= 66) {
            d3 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
        } else if (progress < 100) {
            d3 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
        } else {
            d3 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
        }
        // Only the progress layer shows the strength icon; background layers stay transparent
        Drawable layer2 = new ScaleDrawable(d3, Gravity.LEFT, 1, -1);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{d1, d2, layer2});

        // ProgressBar looks up its layers by these ids. Only the layer tagged progress has its
        // level driven by the progress value, which is why the scaled icon sits in slot 2.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        strengthSeekBar.setVisibility(View.VISIBLE);
        strengthSeekBar.setProgress(progress);
        strengthSeekBar.setProgressDrawable(layerDrawable);
        strengthSeekBar.getProgressDrawable().setBounds(bounds);
    }

    public void bindListeners() {

        // Keeping the name continues straight to goNext. Renaming goes through
        // AliasSettingActivity and picks up again in onActivityResult.
        nextButton.setOnClickListener(v -> goNext());
        renameButton.setOnClickListener(v -> openAliasSettings());
    }

    public void initTheme() {

        applyTheme();
    }

    /**
     * The rename button gets btn_background and the next button gets btn_background2. Each is
     * passed through SkinHelper.mutateDrawable and then tinted with the same normal/pressed color
     * list, so both share colors but keep their own shapes.
     */
    @TargetApi(21)
    private void applyTheme() {

        strengthTip.setTextColor(ThemeColors.tipTextColor);
        strengthWeakTip.setTextColor(ThemeColors.tipTextColor);

        // The inherited applyTheme(View) overload is applied to the whole root before the
        // button-specific colors below.
        applyTheme(rootView);

        nextButton.setTextColor(ThemeColors.buttonTextColor);

        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable d2 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);

        Drawable drawable = SkinHelper.mutateDrawable(d);
        Drawable drawable1 = SkinHelper.mutateDrawable(d2);

        Drawable tintedDrawable = SkinHelper.tintDrawableWithList(drawable,
                SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        Drawable tintedDrawable2 = SkinHelper.tintDrawableWithList(drawable1,
                SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));

        nextButton.setBackground(tintedDrawable2);

        renameButton.setTextColor(ThemeColors.buttonTextColor);
        renameButton.setBackground(tintedDrawable);

    }

    /**
     * Opens the rename screen for the selected device. The device is handed over through the
     * static AliasSettingActivity.currentDevice, wrapped as a DeviceWFUPItem tagged "upnp", so it
     * is set before the intent starts. Request code 1 is the value onActivityResult checks. With
     * no selected device, nothing happens.
     */
    final void openAliasSettings() {
        LinkDeviceAddActivity root = (LinkDeviceAddActivity) getActivity();
        DeviceItem item = root.getSelectedDevice();
        if (item != null) {
            AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", item);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Picks the step after setup from WAApplication.instance.tempDevice, not from the activity's
     * selected device. A non-blank alexa_ver with AppConfig.alexaSetupEnabled leads to
     * checkBatteryMode. Otherwise, if switchNetworkAfterSetup is on and WifiHelper reports a
     * connection to the device, the network-switch page replaces this one; if not, the activity
     * finishes. When tempDevice is null, only super.goNext runs.
     */
    @Override
    public void goNext() {
        super.goNext();
        DeviceItem deviceItem = WAApplication.instance.tempDevice;
        if (deviceItem != null) {
            // The log reads devStatus.alexa_ver, so devStatus must be non-null whenever tempDevice
            // is set.
            AppLog.logger.log("AMAZON_Alexa", "deviceItem.Name: " + deviceItem.Name + "   " + deviceItem.devStatus.alexa_ver);

            if (!StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.alexa_ver) && AppConfig.alexaSetupEnabled) {
                checkBatteryMode();
            } else if (AppConfig.switchNetworkAfterSetup && WifiHelper.isConnectedToDevice()) {
                FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                LinkDeviceAddActivity root = (LinkDeviceAddActivity) getActivity();
                root.replaceFragment(frag, false);
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Shows the tips page when PureConfigStore reports the feature off for this activity, and the
     * battery-mode page otherwise. Both replace this fragment with the flag true, unlike the
     * network-switch page, which passes false.
     */
    private void checkBatteryMode() {
        if (!PureConfigStore.isFeatureEnabled(getActivity())) {
            FragDirectPureTips frag = new FragDirectPureTips();
            LinkDeviceAddActivity root = (LinkDeviceAddActivity) getActivity();
            root.replaceFragment(frag, true);
        } else {
            showBatteryMode();
        }
    }

    public void showBatteryMode() {
        FragDirectPureBatteryMode keyDialog = new FragDirectPureBatteryMode();
        LinkDeviceAddActivity root = (LinkDeviceAddActivity) getActivity();
        root.replaceFragment(keyDialog, true);
    }

    /**
     * Handles the return from the rename screen. Request 1 with result 2 and a selected device
     * checks the returned intent, which must then be non-null: an "Alexa" extra leads to
     * checkBatteryMode, and otherwise the same network-switch-or-finish fallback as goNext
     * applies. Result 2 with no selected device does nothing. Any other code pair, such as a
     * cancelled rename, takes the fallback without checking for the extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            LinkDeviceAddActivity root = (LinkDeviceAddActivity) getActivity();
            DeviceItem item = root.getSelectedDevice();
            if (item != null) {
                if (data.hasExtra("Alexa")) checkBatteryMode();
                else if (AppConfig.switchNetworkAfterSetup && WifiHelper.isConnectedToDevice()) {
                    FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                    root = (LinkDeviceAddActivity) getActivity();
                    root.replaceFragment(frag, false);
                } else {
                    getActivity().finish();
                }
            }
        } else {
            if (AppConfig.switchNetworkAfterSetup && WifiHelper.isConnectedToDevice()) {
                FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                LinkDeviceAddActivity root = (LinkDeviceAddActivity) getActivity();
                root.replaceFragment(frag, false);
            } else {
                getActivity().finish();
            }
        }
    }

}

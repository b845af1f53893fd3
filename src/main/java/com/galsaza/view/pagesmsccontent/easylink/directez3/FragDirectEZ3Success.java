/*
 * Shows the final "connected" page of the direct-link device-adding flow and decides where the
 * user goes next. On view creation it sends a default alarm command to the selected device, finds
 * and labels the views, wires the Next button and applies theme colours and fonts. On each resume
 * it queries the device's Wi-Fi RSSI, shows it as a percentage, and redraws a strength bar and a
 * weak-signal tip. Next either opens the alias screen (request code 1) or picks a voice-assistant
 * setup page, the switch-network page or finishing the activity. onActivityResult repeats that
 * choice from the alias screen's extras. Account-check callbacks post their fragment swaps through
 * mainHandler.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.alexa.AlexaCallback;
import com.galsaza.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.dueros.DuerosAccountApi;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.tencent_tvs.action.TencentTVSAction;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSCallbackImp;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSLoginInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSDataInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.view.TencentTVSReadyInfoHelper;
import config.AppConfig;
import config.ThemeColors;

public class FragDirectEZ3Success extends FragDirectLinkBase {
    View rootView;
    /**
     * Bound to the main looper so that work coming back from device and account queries runs on
     * the UI thread before it swaps fragments.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView connectNetworkText;
    private TextView wifiStrengthTip;
    private TextView wifiWeakTip;
    private Button nextButton;
    SeekBar strengthBar;
    private ImageView successImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated tree is kept across onCreateView calls and inflated only once, with no
        // parent. The setup calls below still run every time and re-find their views in that same
        // tree.
        if (null == rootView)
            rootView = inflater.inflate(R.layout.frag_directez3_success,
                    null);
        // loadEntries must run before bindListeners and applyStyles, because those dereference
        // nextButton, wifiStrengthTip and the other fields it assigns.
        fetchDeviceStatus();
        loadEntries();
        bindListeners();
        applyStyles();
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppLog.logger.log("DIRECT-LINK",getTagName() + "Direct EZLink Success.");
        // Runs on every resume, so the strength reading is refreshed when the user returns from
        // the alias screen.
        queryWifiStrength();
        onShow();
    }

    private void queryWifiStrength()
    {
        // Assumes the host is LinkDeviceAddActivity; any other host makes this cast throw. With no
        // selected device, no query is made and the tip keeps its loading text.
        LinkDeviceAddActivity parent = (LinkDeviceAddActivity) getActivity();
        DeviceItem deviceItem = parent.getSelectedDevice();
        if(deviceItem != null)
        {
            DeviceCommands.fetchDeviceProperty(deviceItem, new DeviceCommands.PropertyCallback() {
                @Override
                public void onSuccess(String tag, DeviceProperty property) {
                    // The RSSI is converted to a quality percentage that fills the format
                    // placeholder; for example, a quality of 42 gives "42%" in the tip.
                    int quality = WifiHelper.rssiToQuality(property.rssi);
                    String text=quality+"%";
                    String tips = String.format(SkinHelper.lookupString("adddevice_Current_Wi_Fi_strength_of_device___"),text);
                    if (AppConfig.useCustomFont) {
                        FontManager.getInstance().setFont(wifiStrengthTip, FontConfig.getInstance().getRegularFont());
                        wifiStrengthTip.setText(tips);
                    } else
                        com.zalsabex.FontManager.setTextWithStyle(wifiStrengthTip, tips, 0);
                    // The threshold is inclusive: 50 shows the weak-signal tip and 51 hides it.
                    // INVISIBLE rather than GONE keeps the layout from shifting.
                    if(quality<=50) {
                        wifiWeakTip.setVisibility(View.VISIBLE);
                    }else{
                        wifiWeakTip.setVisibility(View.INVISIBLE);
                    }
                    updateStrengthBar(quality);
                }

                // Failures are ignored, so the tip keeps the loading text set in loadEntries and
                // the bar keeps its layout state.
                @Override
                public void onFailure(Throwable error) {

                }
            });
        }
    }
    /**
     * Only sends the default alarm command to the selected device; no status is read back here,
     * and nothing is sent when no device is selected.
     */
    private void fetchDeviceStatus() {
        DeviceItem selectDevice = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();
        if (selectDevice != null) {
            DeviceCommands.sendAlarmDefault(selectDevice);
        }
    }

    /**
     * Looks up the views and sets their texts.
     */
    public void loadEntries() {
        strengthBar = (SeekBar) rootView.findViewById(R.id.vseek_strength);
        connectNetworkText =(TextView) rootView.findViewById(R.id.tv_connect_network);
        wifiStrengthTip= (TextView) rootView.findViewById(R.id.wifi_strength_tip);
        wifiWeakTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        successImage = (ImageView) rootView.findViewById(R.id.vezlink_success_imga);
        // The weak-signal tip joins three looked-up strings with newlines: a warning line followed
        // by two numbered suggestions.
        String weakTip  = SkinHelper.lookupString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_") +"\n"
                + SkinHelper.lookupString("adddevice_1_Please_move_the_device_closer_to_the_router")+"\n"
                +SkinHelper.lookupString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
        com.zalsabex.FontManager.setTextWithStyle(wifiWeakTip, weakTip, -1);
        wifiWeakTip.setVisibility(View.INVISIBLE);
        nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);
        String tipsSting = SkinHelper.lookupString("adddevice_Current_Wi_Fi_strength_of_device___");
        // Fills the same format string used later in queryWifiStrength, with the loading text in
        // place of the percentage until the device answers.
        String tips = String.format(tipsSting,SkinHelper.lookupString("adddevice_Loading____"));
        com.zalsabex.FontManager.setTextWithStyle(wifiStrengthTip, tips, 0);
        connectNetworkText.setText(SkinHelper.lookupString("adddevice_Connected_to_Network"));
        nextButton.setText(SkinHelper.lookupString("adddevice_Next"));

        // The shared title bar stays visible but its own next and previous controls are hidden, so
        // this page's Next button is the only way forward.
        setTitleShown(rootView,true);
        setNextVisible(rootView,false);
        setPrevVisible(rootView,false);
        setTitleText(rootView,SkinHelper.lookupString("adddevice_Connected").toUpperCase());
    }


    /**
     * The bar's progress drawable is rebuilt on each call. An image is chosen by band: up to 33,
     * 34 to 66, 67 to 99, and 100 or more. For example, 70 selects the 005_1 image, and a negative
     * level falls into the first band.
     */
    private void updateStrengthBar(int level) {
        // Bounds are captured before the drawable is replaced and restored at the end, so the new
        // LayerDrawable draws at the old size without waiting for another layout pass.
        Rect bounds = strengthBar.getProgressDrawable().getBounds();
        Drawable original = null;
        Drawable progress = new ColorDrawable(Color.TRANSPARENT);
        //Create a transparent drawable
        Drawable secondary = new ColorDrawable(Color.TRANSPARENT);
        if(level<=33){
            original=SkinHelper.getDrawableByName(WAApplication.instance,0,"deviceaddflow_addsucess_003_default_an");
        }else if(level>33 && level<=66){
            original=SkinHelper.getDrawableByName(WAApplication.instance,0,"deviceaddflow_addsucess_004_default_an");
        }else if(level>66 && level<100) {
            original = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
        }else {
            original = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
        }
        // Gravity LEFT with a width scale of 1.0 lets the progress level reveal the image from the
        // left edge. A height scale of -1 leaves the height unscaled.
        ScaleDrawable scaledSeconday = new ScaleDrawable(original, Gravity.LEFT,1.0f,-1);
        Drawable[] arrayDrawable = new Drawable[3];
        arrayDrawable[0] = progress;
        arrayDrawable[1] = secondary;
        arrayDrawable[2] = scaledSeconday;
        LayerDrawable ld = new LayerDrawable(arrayDrawable);
        // These ids tell the SeekBar which layer is the background, the secondary progress and the
        // progress. The first two are transparent, so only the chosen strength image is visible.
        ld.setId(0,android.R.id.background);
        ld.setId(1,android.R.id.secondaryProgress);
        ld.setId(2,android.R.id.progress);
        strengthBar.setVisibility(View.VISIBLE);
        strengthBar.setProgress(level);
        strengthBar.setProgressDrawable(ld);
        strengthBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Binds the listeners for each entry ,such as onClick.
     */
    public void bindListeners() {
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goNext();
                    }
                }
        );
    }

    /**
     * Applies the styles for the entries ,such as colors,fonts,background.
     */
    public void applyStyles() {
        // Depends on loadEntries having assigned nextButton, the tip views and successImage.
        applyNextButtonFont();
        applyColors();
    }

    private void applyNextButtonFont() {
        if (AppConfig.useCustomFont) {
            FontManager.getInstance().setFont(nextButton, FontConfig.getInstance().getBoldFont());
        }
    }

    /**
     * TargetApi only silences lint for the calls below; it adds no runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyColors() {
        wifiStrengthTip.setTextColor(ThemeColors.tipTextColor);
        wifiWeakTip.setTextColor(ThemeColors.tipTextColor);
        applyTheme(rootView);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        // The drawable is mutated before tinting so that other views loading the same resource
        // keep their untinted copy.
        drawable = SkinHelper.mutateDrawable(drawable);
        // The tint list switches between the normal and pressed theme colours as the button is
        // pressed.
        drawable= SkinHelper.tintDrawableWithList(drawable,SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor,ThemeColors.buttonPressedColor));
        nextButton.setBackground(drawable);
        applySuccessImage();
    }

    private void applySuccessImage()
    {
        Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance,0,"deviceaddflow_alternateaddsucess_001_2");
        Drawable mDrawable = SkinHelper.tintDrawable(WAApplication.instance,drawable,ThemeColors.tintColor);
        // If the named drawable cannot be tinted or the view is missing, the layout's default
        // image stays.
        if(mDrawable!=null  && successImage!=null)
        {
            successImage.setImageDrawable(mDrawable);
        }
    }

    @Override
    public void goBack() {
        super.goBack();


    }

    /**
     * Called when next button is clicked.
     */
    @Override
    public void goNext() {
        // If the device still has no real name, here meaning a blank name or one equal to its
        // SSID, the alias screen opens first. Its result comes back to onActivityResult under
        // request code 1.
        super.goNext();
        DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();
        if(deviceItem!=null) {
            if(deviceItem.Name.trim().length()==0 || deviceItem.Name.equals(deviceItem.ssidName)) {
                // The device is handed to AliasSettingActivity through its static currentDevice
                // field, wrapped as a "upnp" item, rather than through the intent.
                AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", deviceItem);
                Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
                intent.putExtra("fromWPS","fromWPS");
                startActivityForResult(intent, 1);
            }else{
                //Jump to the voice assistant setup if available.
                DeviceItem tempDevice = WAApplication.instance.tempDevice;

                // With no tempDevice, nothing happens and the page stays open.
                if(tempDevice!=null)
                {
                    AppLog.logger.log("AMAZON-ALEXA", getTagName() + "deviceItem.Name: " + tempDevice.Name + "   "+tempDevice.devStatus.alexa_ver);

                    if (!StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.alexa_ver) && AppConfig.alexaEnabled) {
                        clickAmazonWithAccount(tempDevice);
                        return;
                    }

                    if (!StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
                        checkTvsAccount(tempDevice);
                        return;
                    }

                    if (!StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.dueros_ver) && AppConfig.duerosEnabled) {
                        // The DuerOS branch goes through checkAlexaAccount, which queries
                        // DuerosAccountApi and opens the DuerOS ready page.
                        checkAlexaAccount(tempDevice);
                        return;
                    }


                    // The switch-network page is shown only when the feature is enabled and the
                    // phone is still connected to the device's network. Otherwise the whole add
                    // flow closes.
                    if(AppConfig.switchNetworkEnabled && WifiHelper.isConnectedToDevice()){
                        FragDirectSwitchNetwork_Android_O switchNetwork = new FragDirectSwitchNetwork_Android_O();
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(switchNetwork, false);
                        return ;
                    }
                    getActivity().finish();

                }
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 comes back from the alias screen. Its extras are checked in order "Alexa",
        // "tvs", "DUEROS", and only the first one present is acted on. data is dereferenced
        // without a null check on this path.
        if (requestCode == 1 && resultCode == 2) {//如果设备名称输入了，去到Alexa界面.
            DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();
            if(deviceItem==null)
                return;

            if (data.hasExtra("Alexa")) {
                boolean hasAccount = data.getBooleanExtra("Alexa", false);
                // With the splash enabled: an existing account opens the ready page as logged in;
                // no account plus an "AlexaSplash" profile opens the splash; anything else opens
                // the ready page as not logged in. With the splash disabled, the account flag goes
                // straight to the ready page.
                if (AppConfig.alexaSplashEnabled) {
                    if (hasAccount)
                        showAlexaReady(deviceItem, true);
                    else if (data.hasExtra("AlexaSplash")) {
                        AlexaProfileInfo mProfileInfo = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                        showAlexaSplash(deviceItem, mProfileInfo);
                    } else {
                        showAlexaReady(deviceItem, false);
                    }
                } else {
                    showAlexaReady(deviceItem, hasAccount);
                }
            } else if (data.hasExtra("tvs")) {
                boolean hasAccount = data.getBooleanExtra("tvs", false);
                startTvsLogin(deviceItem, hasAccount);
            } else if (data.hasExtra("DUEROS")) {
                boolean hasAccount = data.getBooleanExtra("DUEROS", false);
                showDuerosReady(deviceItem, hasAccount);
            } else {
                if (AppConfig.switchNetworkEnabled && WifiHelper.isConnectedToDevice()) {
                    FragDirectSwitchNetwork_Android_O switchNetwork = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(switchNetwork, false);
                } else {
                    getActivity().finish();
                }
            }
        }else{
            // Any other request or result code, such as a cancelled alias screen, skips assistant
            // setup and goes to the switch-network page or finishes.
            if(AppConfig.switchNetworkEnabled && WifiHelper.isConnectedToDevice()){
                FragDirectSwitchNetwork_Android_O switchNetwork = new FragDirectSwitchNetwork_Android_O();
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(switchNetwork,false);
            }else{
                getActivity().finish();
            }

        }
    }

    /**
     * A reply that is not a TVSLoginInfo only hides the loading indicator and stays on this page.
     * A msg of "login" counts as an existing account.
     */
    private void checkTvsAccount(DeviceItem deviceItem)
    {
        // The login state is queried for the device passed in, the one the login page is built for.
        TencentTVSAction.getUserInfo(deviceItem, "ALEXA", new TVSCallbackImp() {
            @Override
            public void onSuccess(Object obj) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (obj instanceof TVSLoginInfo) {
                    if (mainHandler != null) {
                        mainHandler.post(() -> startTvsLogin(deviceItem, ((TVSLoginInfo) obj).msg.equals("login")));
                    }
                }
            }

            @Override
            public void onFailure(int errcode, Exception error) {
                if(error!=null){
                    AppLog.logger.log("AMAZON-ALEXA", getTagName() + " clickTVS getUserInfo failed: " +  error.getLocalizedMessage());
                }

                WAApplication.instance.showLoading(getActivity(),false,null);
                WAApplication.instance.showToast(getActivity(),true, SkinHelper.lookupString("content_Fail"));
            }
        });
    }


    /**
     * The login data is given origin 1 and the add-flow container's frame id, so the helper's
     * clickLogin opens its pages inside this activity.
     */
    private void startTvsLogin(DeviceItem deviceItem, boolean hasAccount) {
        TencentTVSDataInfo dataInfo = new TencentTVSDataInfo();
        dataInfo.setFromAddr(1);
        dataInfo.setDeviceItem(deviceItem);
        dataInfo.setFrameId(R.id.vlink_add_frame);

        TencentTVSReadyInfoHelper helper = new TencentTVSReadyInfoHelper(getActivity(), dataInfo, hasAccount);
        helper.clickLogin();
    }

    /**
     * A loading indicator is shown while DuerosAccountApi is queried. A msg of "login" in the
     * reply opens the DuerOS ready page as logged in, otherwise as not logged in.
     */
    private void checkAlexaAccount(DeviceItem deviceItem) {
        String title = SkinHelper.lookupString("content_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, title);
        if (mainHandler != null) {
            // Hides the indicator after 20000 ms even if neither callback ever runs. The timer is
            // not cancelled when a reply arrives.
            mainHandler.postDelayed(() -> {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }, 20000);
            DuerosAccountApi.getUserInfo(deviceItem, "ALEXA", new DuerosAccountApi.DuerosLoginCallback() {
                @Override
                public void onLoginInfo(DuerosLoginInfo info) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if(mainHandler!=null) {
                        mainHandler.post(()->showDuerosReady(deviceItem,info.msg.equals("login")));
                    }
                }

                @Override
                public void onError(int errcode, Exception error) {
                    if(error!=null){
                        AppLog.logger.log("AMAZON-ALEXA", getTagName() + " clickDueros getUserInfo failed: " +  error.getLocalizedMessage());
                    }
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // On error the failure toast is shown and the flow stays on this page, unlike
                    // the Alexa error path, which still moves on.
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Fail"));
                }
            });
        }

    }

    /**
     * The DuerOS ready fragment is placed in the add-flow frame. The swap is skipped if the
     * fragment is no longer attached, since this can run after a delayed callback.
     */
    private void showDuerosReady(DeviceItem deviceItem, boolean isLoggedIn) {
        FragDuerosReadyInfo frag = new FragDuerosReadyInfo();
        DuerosDataInfo dataInfo = new DuerosDataInfo(1);
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(dataInfo);
        frag.setLoggedIn(isLoggedIn);
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
        }
    }


    /**
     * Branches on four Alexa outcomes. Login required opens the ready page as not logged in. A
     * loaded profile opens the splash, but a null profile only hides the indicator. Logged in
     * opens the ready page as logged in. An error shows a toast and then the ready page as not
     * logged in. Every fragment swap is posted to the main looper.
     */
    private void clickAmazonWithAccount(DeviceItem deviceItem) {
        WAApplication.instance.showLoading(getActivity(), true, null);
        AlexaManager.checkLoginStatus(deviceItem, new AlexaCallback() {
            @Override
            public void onLoginRequired() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaReady(deviceItem, false);
                    }
                });
            }

            @Override
            public void onProfileLoaded(AlexaProfileInfo deviceStatus) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (deviceStatus != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAlexaSplash(deviceItem, deviceStatus);
                        }
                    });
                }
            }

            @Override
            public void onLoggedIn() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaReady(deviceItem, true);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                if(error!=null){
                    AppLog.logger.log("AMAZON-ALEXA", getTagName() + " clickAmazonWithAccount getUserInfo failed: " +  error.getLocalizedMessage());
                }
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Fail"));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaReady(deviceItem, false);
                    }
                });
            }
        });
    }

    /**
     * Opens the Alexa ready page inside the add-flow frame. setContinueFlow(true) marks the page
     * as being reached from this flow.
     */
    private void showAlexaReady(DeviceItem deviceItem, boolean isLoggedIn) {
        FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(dataInfo);
        frag.setLoggedIn(isLoggedIn);
        frag.setContinueFlow(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
    }

    /**
     * Opens the Alexa splash with the loaded profile inside the add-flow frame, with the link flow
     * enabled.
     */
    private void showAlexaSplash(DeviceItem deviceItem, AlexaProfileInfo info) {
        FragAlexaSplash frag = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(dataInfo);
        frag.setProfileInfo(info);
        frag.setLinkFlowEnabled(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
    }

}

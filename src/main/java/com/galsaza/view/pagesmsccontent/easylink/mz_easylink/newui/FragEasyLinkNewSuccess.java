/*
 * Shows the result screen of the device-add flow once a device has joined Wi-Fi, then routes the
 * user to naming or voice-assistant setup. onCreateView builds the view once and runs initViews,
 * bindListeners and initState in that order. initViews fills the texts and asks the device for its
 * properties; the callback turns the reported rssi into a percentage, a colored bar and a
 * weak-signal warning. The in-layout next button calls goNext, which sends a device whose Name is
 * blank or equals its ssidName to AliasSettingActivity, and otherwise picks one assistant branch;
 * the alias screen's result returns through onActivityResult to the same branches, each ending by
 * replacing the host LinkDeviceAddActivity's fragment or finishing it.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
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
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyConnSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.tencent_tvs.action.TencentTVSAction;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSCallbackImp;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSLoginInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSDataInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.view.TencentTVSReadyInfoHelper;
import config.AppConfig;
import config.ThemeColors;

public class FragEasyLinkNewSuccess extends FragEasyLinkBackBase {
    /**
     * Cached across onCreateView calls: it is inflated only while null, so a returning fragment
     * reuses the same view tree and the texts already set on it.
     */
    View rootView;
    /**
     * 成功信息显示
     */
    FrameLayout successBox;
    private TextView hintText;
    private Button nextButton;

    /**
     * wifi强度
     */
    private TextView strengthTipText;
    private SeekBar strengthSeekBar;
    private TextView weakWifiTipText;

    private Button addAnotherButton;
    private Button easyConnButton;

    /**
     * Created with the no-argument constructor, so it runs posted work on the looper of the thread
     * that built the fragment; the network callbacks below post through it before opening
     * fragments, and loginAlexa also uses it for its loading timeout.
     */
    Handler handler = new Handler();

    /**
     * Set only by loadTvsUserInfo once a TVS login state has arrived; onResume reads it to decide
     * whether to close the activity.
     */
    TencentTVSReadyInfoHelper tvsReadyInfoHelper;

    /**
     * Shared by the two extra buttons; it compares the clicked view by identity, so it only acts
     * for exactly addAnotherButton or easyConnButton.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == addAnotherButton) {
                //添加下一个设置
                Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (v == easyConnButton) {
                // Stays in the same activity and swaps FragEasyConnSuccess into its frame.
                FragEasyConnSuccess f = new FragEasyConnSuccess();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // container here; the fragment manager attaches the view later.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_success_new, null);
        }
        // Order matters: initViews looks up nextButton, which bindListeners then uses, and
        // initState colors views that initViews found; setupNavButtons from the base class wires
        // the navigation bar inside the same root.
        prepare();
        initViews();
        bindListeners();
        initState();
        setupNavButtons(rootView);
        return rootView;
    }

    private void prepare() {

    }

    public void initViews() {
        successBox = (FrameLayout) rootView.findViewById(R.id.vezlink_success_box);

        strengthTipText = (TextView) rootView.findViewById(R.id.wifi_strength_tip);
        weakWifiTipText = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        // Hidden until a property fetch reports 50 percent or less; INVISIBLE keeps its space, so
        // the layout does not shift when the warning appears.
        weakWifiTipText.setVisibility(View.INVISIBLE);

        nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);
        hintText = (TextView) rootView.findViewById(R.id.vezlink_success_hinta);
        strengthSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_strength);

        // The warning is three localized lines joined by newlines: a summary followed by two
        // numbered suggestions.
        String weakWifiTips = SkinHelper.lookupString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_");
        weakWifiTips = weakWifiTips + "\n" + SkinHelper.lookupString("adddevice_1_Please_move_the_device_closer_to_the_router")
                + "\n" + SkinHelper.lookupString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
        weakWifiTipText.setText(weakWifiTips);

        if (nextButton != null) {
            nextButton.setText(SkinHelper.lookupString("adddevice_Next"));
        }

        if (weakWifiTipText != null) {
            String strVar = SkinHelper.lookupString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_");
            strVar = strVar + "\n" + SkinHelper.lookupString("adddevice_1_Please_move_the_device_closer_to_the_router")
                    + "\n" + SkinHelper.lookupString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
            weakWifiTipText.setText(strVar);
        }

        // Starts empty, so when WifiHelper reports no connection the hint is still formatted, with
        // an empty name; only a null SSID skips the hint.
        String ssid = "";
        WifiInfo connetedWifiInfo = WifiHelper.getConnectionInfo2();
        if (connetedWifiInfo != null) {
            ssid = connetedWifiInfo.getSSID();
        }
        if (null != ssid) {
            // WifiInfo.getSSID wraps a UTF-8 name in double quotes, so the value goes through
            // WAApplication.trimQuotes before it is shown.
            ssid = WAApplication.trimQuotes(ssid);

            if (hintText != null) {
                String strText = String.format(SkinHelper.lookupString("adddevice_Device_is_connected_to____successfully"), ssid);
                hintText.setText(strText);
            }
        }
        // Until the device answers, the strength slot shows the localized loading text inside the
        // same template.
        String strVar = SkinHelper.lookupString("adddevice_Current_Wi_Fi_strength_of_device___");
        strengthTipText.setText(String.format(strVar, SkinHelper.lookupString("adddevice_Loading____")));

        LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
        DeviceItem tempDevice = act.getSelectedDevice();
        // A device counts as named when Name is non-blank and differs from ssidName; goNext
        // applies the same test to decide whether to ask for an alias.
        if (tempDevice.Name.trim().length() != 0 && !tempDevice.Name.equals(tempDevice.ssidName)) {
            setNextText(rootView, SkinHelper.lookupString("adddevice_Finish"));
        } else {
            setNextText(rootView, SkinHelper.lookupString("adddevice_NEXT"));
        }

        // These calls run after the label choice above: the navigation next button is hidden and
        // its text cleared, so the flow advances through nextButton in the layout.
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Connected").toUpperCase());
        setPrevVisible(rootView, false);
        setTitleShown(rootView, true);
        setNextVisible(rootView, false);
        setNextText(rootView, "");

        // Asks the device for its properties asynchronously; on success WifiHelper.rssiToQuality
        // converts rssi to a percentage that drives the text, the bar and the warning.
        DeviceCommands.fetchDeviceProperty(tempDevice, new DeviceCommands.PropertyCallback() {
            @Override
            public void onSuccess(String jsonString, final DeviceProperty property) {
                int strength = WifiHelper.rssiToQuality(property.rssi);
                String strengthInStr = strength + "%";
                String strTmp = SkinHelper.lookupString("adddevice_Current_Wi_Fi_strength_of_device___");
                strengthTipText.setText(String.format(strTmp, strengthInStr));

                updateStrengthBar(strength);
                // Example: a quality of 50 shows the warning and 51 hides it; the bar image uses
                // its own bands in updateStrengthBar.
                if (strength <= 50) {
                    weakWifiTipText.setVisibility(View.VISIBLE);
                } else {
                    weakWifiTipText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // the strength text keeps showing the loading hint
            }
        });
    }

    /**
     * Rebuilds the seek bar's progress drawable so its image matches the strength band: up to 33,
     * 34 to 66, 67 to 99, and 100 or more each pick a different skin drawable; a strength of 72,
     * for instance, falls through the first two tests and takes the third.
     */
    private void updateStrengthBar(int strength) {
        // Bounds are captured before the swap and reapplied at the end, so the new layer draws in
        // the same rectangle as the old drawable.
        Rect bounds = strengthSeekBar.getProgressDrawable().getBounds();
        ColorDrawable colorTrans = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable colorSecondary = new ColorDrawable(Color.TRANSPARENT);
        Drawable draDrawable = null;
        if (strength <= 33) {
            draDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
        } else if (strength <= 66) {
            draDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
        } else if (strength < 100) {
            draDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
        } else {
            draDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
        }
        // A ScaleDrawable with width scale 1 and height scale -1 shrinks only horizontally by its
        // level, anchored left; ProgressBar sets the progress layer's level from the progress, so
        // the image shows from the left in proportion to strength over the bar's max.
        ScaleDrawable clippingDrawable = new ScaleDrawable(draDrawable, Gravity.LEFT, 1f, -1f);
        Drawable[] backgrounds = new Drawable[]{
                colorTrans,
                colorSecondary,
                clippingDrawable,
        };
        // ProgressBar finds its layers by these ids; the progress id is what lets the level reach
        // the scaled image, while the two transparent layers fill the background and secondary
        // slots.
        LayerDrawable slideLayer = new LayerDrawable(backgrounds);
        slideLayer.setId(0, android.R.id.background);
        slideLayer.setId(1, android.R.id.secondaryProgress);
        slideLayer.setId(2, android.R.id.progress);

        strengthSeekBar.setVisibility(View.VISIBLE);
        strengthSeekBar.setProgress(strength);

        strengthSeekBar.setProgressDrawable(slideLayer);
        strengthSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * The two extra buttons are wired only when both were found; nextButton is wired to goNext in
     * every case.
     */
    public void bindListeners() {
        if (addAnotherButton != null && easyConnButton != null) {
            addAnotherButton.setOnClickListener(clickListener);
            easyConnButton.setOnClickListener(clickListener);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
    }

    /**
     * initEmpty does nothing here; applySkin does the theming.
     */
    public void initState() {
        initEmpty();
        applySkin();
    }

    /**
     * Runs applyTheme on the root first, so the per-view colors set below take precedence over it.
     */
    @TargetApi(21)
    private void applySkin() {
        applyTheme(rootView);

        if (weakWifiTipText != null) {
            weakWifiTipText.setTextColor(ThemeColors.warningTextColor);
        }

        if (hintText != null) {
            hintText.setTextColor(ThemeColors.hintTextColor);
        }
        // The button background gets a normal/pressed tint list from ThemeColors; when
        // createPressedColorList yields null, the untinted background is still applied.
        Drawable background = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        ColorStateList pressedColorList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        if (pressedColorList != null) {
            background = SkinHelper.tintDrawableWithList(background, pressedColorList);
        }
        if (background != null && nextButton != null) {
            nextButton.setBackground(background);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

    }

    /**
     * After loadTvsUserInfo has started a TVS login, returning to this fragment while the helper
     * reports a login request closes the whole add-device activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (tvsReadyInfoHelper != null && tvsReadyInfoHelper.getLoginRequest()) {
            getActivity().finish();
        }
    }

    /**
     * 返回上一页
     */
    @Override
    public void goBack() {
        super.goBack();
    }

    /**
     * Runs the base step first, then chooses the next screen from the selected device.
     */
    @Override
    public void goNext() {
        super.goNext();
        LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
        DeviceItem d = act.getSelectedDevice();
        if (d != null) {
            // Same named-device test as initViews; a device that fails it goes to alias setting
            // with request code 1, and that screen's answer arrives in onActivityResult.
            if (!(d.Name.trim().length() != 0 && !d.Name.equals(d.ssidName))) {
                AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", d);
                Intent it = new Intent(getActivity(), AliasSettingActivity.class);
                it.putExtra("fromWPS", "fromWPS");
                startActivityForResult(it, 1);
                return;
            }

            // The assistant choice reads WAApplication.instance.tempDevice rather than the
            // selected device; when tempDevice is null nothing further happens here.
            DeviceItem deviceItem = WAApplication.instance.tempDevice;
            if (deviceItem != null) {
                AppLog.logger.log("AMAZON-ALEXA", "deviceItem.Name: " + deviceItem.Name + "   " + deviceItem.devStatus.alexa_ver);
                // Checked in fixed priority: Dueros, then TVS, then Alexa, each needing its
                // AppConfig flag and a non-blank version in devStatus. Example: with both flags
                // on, a device reporting tvs_ver and alexa_ver but no dueros_ver takes the TVS
                // path. If nothing matches, the activity finishes.
                if (AppConfig.isDuerosEnabled && !StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.dueros_ver)) {
                    loginAlexa(deviceItem);
                } else if (AppConfig.isTvsEnabled && !StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.tvs_ver)) {
                    AppLog.logger.log("TVS_LOG", "has tvs");
                    loadTvsUserInfo(deviceItem);
                } else if (AppConfig.isAlexaEnabled && !StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.alexa_ver)) {
                    authAlexa(deviceItem);
                } else {
                    getActivity().finish();
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 2 continues the flow; any other combination, such as a
        // cancelled alias screen, finishes the activity.
        if (requestCode == 1 && resultCode == 2) {
            LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
            DeviceItem d = act.getSelectedDevice();
            if (d != null) {
                // Extras are checked in the order tvs, Alexa, DUEROS and the first one present
                // decides the screen; with none of them the activity finishes.
                if (data.hasExtra("tvs")) {
                    AppLog.logger.log("TVS_LOG", "has tvs");
                    loadTvsUserInfo(d);
                    return;
                }

                if (data.hasExtra("Alexa")) {
                    boolean isLoggedin = data.getBooleanExtra("Alexa", false);
                    // With the splash enabled, a logged-out result opens FragAlexaSplash when an
                    // AlexaProfileInfo came back under AlexaSplash, and the ready screen
                    // otherwise; with it disabled, the login flag goes straight to the ready
                    // screen.
                    if (AppConfig.isAlexaSplashEnabled) {
                        if (isLoggedin) {
                            openAlexaReady(d, true);
                        } else {
                            if (data.hasExtra("AlexaSplash")) {
                                AlexaProfileInfo profileInfo = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                                openAlexaSplash(d, profileInfo);
                            } else {
                                openAlexaReady(d, false);
                            }
                        }
                    } else {
                        openAlexaReady(d, isLoggedin);
                    }
                    return;
                }

                if (data.hasExtra("DUEROS")) {
                    boolean isLoggedin = data.getBooleanExtra("DUEROS", false);
                    openDuerosReady(d, isLoggedin);
                    return;
                }

                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Opens FragDuerosReadyInfo in vlink_add_frame with the device and login flag, and does
     * nothing once the fragment is detached from its activity.
     */
    private void openDuerosReady(DeviceItem deviceItem, boolean isLogedin) {
        if (getActivity() != null) {
            FragDuerosReadyInfo fragment = new FragDuerosReadyInfo();
            DuerosDataInfo data = new DuerosDataInfo(1);
            data.deviceItem = deviceItem;
            data.frameId = R.id.vlink_add_frame;
            fragment.setDataInfo(data);
            fragment.setLoggedIn(isLogedin);
            if (fragment != null) {
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
            }
        }
    }

    /**
     * Shows a wait dialog, queries DuerosAccountApi for the device's login state with the ALEXA
     * argument, and opens the Dueros ready screen with the answer; an error only hides the dialog
     * and shows a failure toast.
     */
    private void loginAlexa(final DeviceItem deviceItem) {

        final String loading = SkinHelper.lookupString("adddevice_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loading);

        if (handler != null) {
            // Hides the loading dialog after 20 * 1000 = 20000 ms even when no callback arrives,
            // so the wait indicator cannot stay up indefinitely.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);

            DuerosAccountApi.getUserInfo(deviceItem, "ALEXA", new DuerosAccountApi.DuerosLoginCallback() {
                @Override
                public void onLoginInfo(final DuerosLoginInfo loginInfo) {
                    if (getActivity() != null) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (handler != null) {
                            // The login check runs through the handler; msg equal to login means
                            // logged in, and any other value, not login included, opens the screen
                            // as logged out.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isLoggedin = false;
                                    if (loginInfo.msg.equals("login")) {
                                        isLoggedin = true;
                                    } else if (loginInfo.msg.equals("not login")) {
                                        // stays not logged in
                                    }
                                    openDuerosReady(deviceItem, isLoggedin);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(int code, Exception error) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Fail"));
                }
            });
        }
    }

    private void loadTvsUserInfo(final DeviceItem deviceItem) {

        // Same login-state mapping as loginAlexa but through TencentTVSAction; a result that is
        // not a TVSLoginInfo only hides the loading dialog.
        TencentTVSAction.getUserInfo(deviceItem, "ALEXA", new TVSCallbackImp() {
            @Override
            public void onSuccess(final Object o) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (o instanceof TVSLoginInfo && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isLoggedin = false;
                            TVSLoginInfo loginInfo = (TVSLoginInfo) o;
                            if (loginInfo.msg.equals("login")) {
                                isLoggedin = true;
                            } else if (loginInfo.msg.equals("not login")) {
                                // stays not logged in
                            }
                            TencentTVSDataInfo dataInfo = new TencentTVSDataInfo();
                            dataInfo.setFromAddr(1);
                            dataInfo.setDeviceItem(deviceItem);
                            dataInfo.setFrameId(R.id.vlink_add_frame);
                            // The helper is kept in tvsReadyInfoHelper so that onResume can finish
                            // the activity after clickLogin starts the login.
                            tvsReadyInfoHelper = new TencentTVSReadyInfoHelper(getActivity(), dataInfo, isLoggedin);
                            tvsReadyInfoHelper.clickLogin();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int responseCode, Exception error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Fail"));
            }
        });
    }

    /**
     * Shows a wait dialog, then maps each AlexaCallback outcome to a screen: login required or an
     * error opens the ready screen logged out, a loaded profile opens the splash, and a confirmed
     * login opens the ready screen logged in; a null profile only hides the dialog.
     */
    private void authAlexa(final DeviceItem deviceItem) {

        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
        AlexaManager.checkLoginStatus(deviceItem, new AlexaCallback() {
            @Override
            public void onLoginRequired() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        openAlexaReady(deviceItem, false);
                    }
                });
            }

            @Override
            public void onProfileLoaded(final AlexaProfileInfo profileInfo) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (profileInfo != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            openAlexaSplash(deviceItem, profileInfo);
                        }
                    });
                }
            }

            @Override
            public void onLoggedIn() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        openAlexaReady(deviceItem, true);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Fail"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        openAlexaReady(deviceItem, false);
                    }
                });
            }
        });
    }

    /**
     * Passes the device and the vlink_add_frame id through DataInfo, along with the login flag and
     * continue-flow set to true, then replaces this fragment in the host activity.
     */
    private void openAlexaReady(DeviceItem deviceItem, boolean isLogedin) {
        FragAmazonAlexaReadyInfo fragment = new FragAmazonAlexaReadyInfo();
        DataInfo data = new DataInfo();
        data.deviceItem = deviceItem;
        data.frameId = R.id.vlink_add_frame;
        fragment.setDataInfo(data);
        fragment.setLoggedIn(isLogedin);
        fragment.setContinueFlow(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }

    /**
     * Mirrors openAlexaReady but opens FragAlexaSplash, handing it the loaded profile and enabling
     * its link flow.
     */
    private void openAlexaSplash(DeviceItem deviceItem, AlexaProfileInfo profileInfo) {
        FragAlexaSplash fragment = new FragAlexaSplash();
        DataInfo data = new DataInfo();
        data.deviceItem = deviceItem;
        data.frameId = R.id.vlink_add_frame;
        fragment.setDataInfo(data);
        fragment.setProfileInfo(profileInfo);
        fragment.setLinkFlowEnabled(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }

    private void initEmpty() {
    }
}

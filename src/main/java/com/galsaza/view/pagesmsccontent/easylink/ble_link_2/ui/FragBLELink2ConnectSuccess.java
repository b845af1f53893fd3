/*
 * Shows the screen reached after BLE provisioning succeeds, and on Continue sends the new device
 * either to a rename screen or into a voice-assistant login screen. goNext is the entry point.
 * When the selected device still has a blank or SSID-equal name, goNext starts
 * AliasSettingActivity with request code 1, and onActivityResult picks up the flow from the extras
 * that come back. Otherwise goNext picks a login path from the version fields of
 * WAApplication.instance.tempDevice. Async login answers are posted to the fragment's handler
 * before the next fragment replaces this one in R.id.vlink_add_frame of the host
 * LinkDeviceAddActivity, which every path casts getActivity() to.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.alexa.AlexaCallback;
import com.galsaza.alexa.AlexaManager;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.upgrade.DeviceReporter;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.dueros.DuerosAccountApi;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.tencent_tvs.action.TencentTVSAction;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSCallbackImp;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSLoginInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSDataInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.view.TencentTVSReadyInfoHelper;
import config.AppConfig;
import config.ThemeColors;

public class FragBLELink2ConnectSuccess extends FragBLELink2Base {
    ImageView iconBg;
    ImageView icon;
    TextView infoText;
    Button continueButton;
    /**
     * Filled in initViews for the device report and the property request; goNext and
     * onActivityResult re-read the selected device from the activity instead.
     */
    DeviceItem deviceItem = null;
    /**
     * Built with the no-argument constructor, so posted runnables run on the Looper of the thread
     * that constructed this fragment.
     */
    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because bindListeners and setupViews dereference
        // continueButton, which initViews looks up.
        contentView = inflater.inflate(R.layout.frag_blelink2_connect_success, null);
        initViews();
        bindListeners();
        setupViews();
        return contentView;
    }

    @Override
    public void initViews() {
        super.initViews();
        iconBg = (ImageView) contentView.findViewById(R.id.iv_icon_bg);
        icon = (ImageView) contentView.findViewById(R.id.iv_icon);
        infoText = (TextView) contentView.findViewById(R.id.tv_info1);
        continueButton = (Button) contentView.findViewById(R.id.btn_continue);


        infoText.setText(SkinHelper.lookupString("newble_030"));
        continueButton.setText(SkinHelper.lookupString("newble_031"));

        // The host must be LinkDeviceAddActivity; the selected device may be null here, and it is
        // passed as is to the report and the property request.
        deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (AppConfig.deviceStatsEnabled) {
            // The report is sent only when AppConfig.deviceStatsEnabled is set; the code strings
            // are passed through unchanged.
            DeviceReporter.report(deviceItem, "2:0", "5:0", null);
        }
        applyBackground();
    }

    /**
     * Requests the device's properties; both callbacks are empty, so the screen looks the same
     * whether the request succeeds or fails.
     */
    private void applyBackground() {
        DeviceCommands.fetchDeviceProperty(deviceItem, new DeviceCommands.PropertyCallback() {
            @Override
            public void onSuccess(String response, DeviceProperty dp) {
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    @Override
    public void goNext() {
        super.goNext();
        // Re-reads the selected device at click time; when it is null, pressing Continue does
        // nothing.
        DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (deviceItem != null) {
            // Rename is required when the name is only whitespace or equals the network name; for
            // example, Name "  " trims to length 0 and opens AliasSettingActivity.
            if (deviceItem.Name.trim().length() == 0 || deviceItem.Name.equals(deviceItem.ssidName)) {
                AppLog.appLogger.info("BLE-SETUP", getLogTag() + "come to rename");
                // AliasSettingActivity receives the device through this static field rather than
                // through the intent.
                AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", deviceItem);
                Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
                intent.putExtra("fromWPS", "fromWPS");
                // Request code 1 is the only code that onActivityResult treats as a return from
                // renaming.
                startActivityForResult(intent, 1);
            } else {
                AppLog.appLogger.info("BLE-SETUP", getLogTag() + "choose resource");
                // The assistant choice reads WAApplication.instance.tempDevice, not the selected
                // device; when tempDevice is null, nothing happens and this screen stays.
                DeviceItem deviceItem2 = WAApplication.instance.tempDevice;
                if (deviceItem2 != null) {
                    AppLog.appLogger.info("BLE-SETUP", getLogTag() + "deviceItem.Name: " + deviceItem2.Name + "   " + deviceItem2.devStatus.alexa_ver);
                    // Checked in a fixed order: alexa_ver, then tvs_ver, then dueros_ver, each
                    // only when its AppConfig flag is on. A device with both alexa_ver and
                    // tvs_ver, with alexaEnabled off and tvsEnabled on, takes the TVS branch.
                    if (!StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.alexa_ver) && AppConfig.alexaEnabled) {
                        loginAlexa(deviceItem2);
                    } else if (!StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
                        loginTencentTvs(deviceItem2);
                    } else if (!StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.dueros_ver) && AppConfig.duerosEnabled) {
                        loginBaiduVoice(deviceItem2);
                    } else {
                        // No assistant applies, so the whole add-device activity closes.
                        getActivity().finish();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 2 continues into assistant setup; any other result falls
        // to the final else, which either switches networks or closes the activity. This branch
        // reads extras from data without a null check.
        if (requestCode == 1 && resultCode == 2) {
            AppLog.appLogger.info("BLE-SETUP", getLogTag() + "coming back to choose resource");
            DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            // With no selected device, the method returns and this screen stays shown.
            if (deviceItem != null) {
                // The extras are tested in the order Alexa, tvs, DUEROS; only the first one
                // present is acted on.
                if (data.hasExtra("Alexa")) {
                    boolean isLogIn = data.getBooleanExtra("Alexa", false);
                    // With the login flow on, a logged-in result opens the ready screen, and a
                    // logged-out result opens the splash screen if an AlexaSplash profile was
                    // returned, or the logged-out ready screen if not. With the flow off, the
                    // returned flag goes straight to the ready screen.
                    if (AppConfig.alexaLoginFlowEnabled) {
                        AppLog.appLogger.info("BLE-SETUP", getLogTag() + "alexa login:" + isLogIn);
                        if (isLogIn) {
                            showAmazonAlexaReady(deviceItem, true);
                        } else {
                            if (data.hasExtra("AlexaSplash")) {
                                AppLog.appLogger.info("BLE-SETUP", getLogTag() + "goto AlexaSplash");
                                AlexaProfileInfo info = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                                showAlexaSplash(deviceItem, info);
                            } else {
                                showAmazonAlexaReady(deviceItem, false);
                            }
                        }
                    } else {
                        showAmazonAlexaReady(deviceItem, isLogIn);
                    }
                } else if (data.hasExtra("tvs")) {
                    boolean isLogIn = data.getBooleanExtra("tvs", false);
                    // Unlike the goNext path, this passes the returned flag directly and skips
                    // loginTencentTvs's user-info query.
                    startTencentTvsLogin(deviceItem, isLogIn);
                } else if (data.hasExtra("DUEROS")) {
                    boolean isLogIn = data.getBooleanExtra("DUEROS", false);
                    showDuerosReady(deviceItem, isLogIn);
                } else {
                    // Without an assistant extra, the network switch screen is shown only when
                    // direct switch is enabled and the phone is still connected to the device;
                    // otherwise the activity finishes.
                    if (AppConfig.directSwitchEnabled && WifiHelper.isConnectedToDevice()) {
                        FragDirectSwitchNetwork_Android_O fragment = new FragDirectSwitchNetwork_Android_O();
                        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                        activity.replaceFragment(fragment, false);
                    } else {
                        getActivity().finish();
                    }
                }
            }
        } else {
            // The same choice is made for every other request or result code, including a rename
            // that did not return 2.
            if (AppConfig.directSwitchEnabled && WifiHelper.isConnectedToDevice()) {
                FragDirectSwitchNetwork_Android_O fragment = new FragDirectSwitchNetwork_Android_O();
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.replaceFragment(fragment, false);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // Both calls only restyle the screen: the first recolors the text and button label, and
        // the second builds the button background.
        initBluetoothAdapter();
        checkBluetoothAvailable();
    }

    private void initBluetoothAdapter() {
        if (infoText != null) {
            infoText.setTextColor(ThemeColors.textColor);
        }
        if (continueButton != null) {
            continueButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    private void checkBluetoothAvailable() {
        // When no color list is returned, the button gets the untinted drawable.
        ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.pressedColor, ThemeColors.normalColor);
        Drawable drawable = SkinHelper.mutateDrawable(getResources().getDrawable(R.drawable.btn_background));
        if (csl != null) {
            drawable = SkinHelper.tintDrawableWithList(drawable, csl);
        }
        if (drawable != null) {
            if (continueButton != null) {
                // Bounds are set to the drawable's minimum size before it becomes the button
                // background.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                continueButton.setBackground(drawable);
            }
        }
    }

    /**
     * Asks the device for its TVS user state with the "ALEXA" tag. On success it shows a loading
     * dialog and then opens the login helper; on failure it hides the dialog and toasts
     * "content_Fail".
     */
    private void loginTencentTvs(DeviceItem deviceItem) {
        // The query and the follow-up login both use the deviceItem passed in.
        TencentTVSAction.getUserInfo(deviceItem, "ALEXA", new TVSCallbackImp() {
            @Override
            public void onSuccess(Object obj) {
                String loading_txt = SkinHelper.lookupString("BLE_Please_wait");
                WAApplication.instance.showLoading(getActivity(), true, loading_txt);
                // The helper opens only for a TVSLoginInfo result; the device counts as logged in
                // only when msg equals "login" exactly.
                if (obj instanceof TVSLoginInfo && handler != null) {
                    handler.post(() -> startTencentTvsLogin(deviceItem, ((TVSLoginInfo) obj).msg.equals("login")));
                }
            }

            @Override
            public void onFailure(int retCode, Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                String toast = SkinHelper.lookupString("content_Fail");
                WAApplication.instance.showToast(getActivity(), true, toast);
            }
        });
    }

    /**
     * Packs the device, fromAddr 1 and the target frame into the data object; clickLogin on the
     * helper drives the next step, with isLogIn telling it the current state.
     */
    private void startTencentTvsLogin(DeviceItem deviceItem, boolean isLogIn) {
        TencentTVSDataInfo dataInfo = new TencentTVSDataInfo();
        dataInfo.setFromAddr(1);
        dataInfo.setDeviceItem(deviceItem);
        dataInfo.setFrameId(R.id.vlink_add_frame);

        TencentTVSReadyInfoHelper helper = new TencentTVSReadyInfoHelper(getActivity(), dataInfo, isLogIn);
        helper.clickLogin();
    }

    /**
     * Shows a loading dialog, then queries the device's DuerOS user state with the "ALEXA" tag.
     */
    private void loginBaiduVoice(DeviceItem deviceItem) {
        String loading_txt = SkinHelper.lookupString("BLE_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loading_txt);
        // The delayed hide and the query both run only when handler is non-null.
        if (handler != null) {
            // hide the loading dialog if no answer arrives in time
            handler.postDelayed(() -> WAApplication.instance.showLoading(getActivity(), false, null), 20000L);
            // Success hides the dialog and posts the ready screen with logged-in set when msg
            // equals "login"; an error hides it, toasts "adddevice_Fail" and stays on this screen.
            DuerosAccountApi.getUserInfo(deviceItem, "ALEXA", new DuerosAccountApi.DuerosLoginCallback() {
                @Override
                public void onLoginInfo(DuerosLoginInfo info) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        handler.post(() -> showDuerosReady(deviceItem, info.msg.equals("login")));
                    }
                }

                @Override
                public void onError(int error, Exception e) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String toast = SkinHelper.lookupString("adddevice_Fail");
                    WAApplication.instance.showToast(getActivity(), true, toast);
                }
            });
        }
    }

    /**
     * The ready fragment gets the device, the frame to draw into and the login flag; a null
     * activity, as after detaching, skips the replacement.
     */
    private void showDuerosReady(DeviceItem deviceItem, boolean isLogIn) {
        FragDuerosReadyInfo frag = new FragDuerosReadyInfo();

        DuerosDataInfo mDueroInfo = new DuerosDataInfo(1);
        mDueroInfo.deviceItem = deviceItem;
        mDueroInfo.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(mDueroInfo);
        frag.setLoggedIn(isLogIn);

        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        if (activity != null) {
            activity.replaceFragment(frag, false);
        }
    }

    /**
     * Shows a loading dialog without text, then checks the device's login state. Every callback
     * hides the dialog first. A required login or an error opens the logged-out ready screen, with
     * an error also toasting "adddevice_Fail". A loaded profile opens the splash screen, a null
     * profile navigates nowhere, and an existing login opens the logged-in ready screen.
     */
    private void loginAlexa(final DeviceItem deviceItem) {
        WAApplication.instance.showLoading(getActivity(), true, null);
        AlexaManager.checkLoginStatus(deviceItem, new AlexaCallback() {
            @Override
            public void onLoginRequired() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.appLogger.info("BLE-SETUP", getLogTag()+"AlexaPresenter.getUserInfo:zentaliaSplash");
                        showAmazonAlexaReady(deviceItem, false);
                    }
                });
            }

            @Override
            public void onProfileLoaded(AlexaProfileInfo info) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (info != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.appLogger.info("BLE-SETUP", getLogTag()+"AlexaPresenter.getUserInfo:amazonSplash");
                            showAlexaSplash(deviceItem, info);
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
                        AppLog.appLogger.info("BLE-SETUP", getLogTag()+"AlexaPresenter.getUserInfo:userAlreadyLogged");
                        showAmazonAlexaReady(deviceItem, true);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                String toast = SkinHelper.lookupString("adddevice_Fail");
                WAApplication.instance.showToast(getActivity(), true, toast);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.appLogger.info("BLE-SETUP", getLogTag()+"AlexaPresenter.getUserInfo:onFailure");
                        showAmazonAlexaReady(deviceItem, false);
                    }
                });
            }
        });
    }

    /**
     * Opens the splash screen with the device, frame and loaded profile, with link flow enabled;
     * unlike showDuerosReady, it does not check the activity for null.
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

    /**
     * Opens the ready screen with the device, frame and login flag; setContinueFlow(true) is set
     * on every call.
     */
    private void showAmazonAlexaReady(DeviceItem deviceItem, boolean isLogIn) {
        FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();

        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(dataInfo);
        frag.setLoggedIn(isLogIn);
        frag.setContinueFlow(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, false);
    }
}

/*
 * Runs the direct-link step of adding a device: it tells the user to join the device's own Wi-Fi
 * (or to turn on GPS), then, once the phone is on that network, polls the device for its
 * properties. onResume refreshes the hint and calls goNext when WifiHelper reports a device
 * connection. goNext starts a 20-second CountDownTimer and posts pollTask, which sends
 * checkMessage to the main-looper handler. The handler issues one property request to the soft-AP
 * address and reposts pollTask 2 seconds later. deviceFound ends polling, either when a complete
 * reply is stored as WAApplication.instance.tempDevice and the activity moves to the
 * connect-network step, or when the timer expires.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragEasyLinkNewDeviceWiFiSettingZolo extends FragEasyLinkBackBase {
    private final String TAG = "FragEasyLinkNewDeviceWiFiSettingZolo ";

    private View rootView = null;
    private Button actionButton = null;
    private ImageView statusImage;
    private TextView cancelButton;
    int[] resIds = null;
    String[] stringValues = null;
    String[] stringValues2 = null;
    /**
     * Stops the poll loop: pollTask and the handler only issue requests while it is false. It is
     * set true both on a valid reply and on timeout, and goNext resets it to false before each new
     * polling run.
     */
    private boolean deviceFound = false;
    /**
     * Total wait before giving up; with intervalMillis of 2000 the timer calls onTick about every
     * 2 seconds until it ends at 20 seconds.
     */
    private int timeoutMillis = 20000;//20秒
    private int intervalMillis = 2000;
    /**
     * Message code that pollTask sends and handleMessage matches; no other message code is
     * handled.
     */
    private final int checkMessage = -1;
    /**
     * Bound to the main looper, so handleMessage and the delayed pollTask posts run on the UI
     * thread, where fragment state and views may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == checkMessage) {
                // A delayed message can arrive after the fragment is detached; this check drops
                // it, which also ends the loop because nothing is reposted.
                if (getActivity() != null && isAdded()) {
                    AppLog.logger.log("DIRECT-LINK", "直连requestDeviceProperty");

                    // The request is asynchronous, so this method returns before onSuccess or
                    // onFailure runs; the repost below does not wait for the reply.
                    DeviceCommands.requestDeviceProperty(com.galsaza.action.ApcliConfigAction.SOFT_AP_ADDRESS, false, new DeviceCommands.PropertyCallback() {
                        @Override
                        public void onSuccess(String host, DeviceProperty devStatus) {
                            if (getActivity() != null && isAdded()) {
                                // A reply counts only if name, ssid and upnp_uuid are all
                                // non-blank; otherwise it is ignored and polling goes on. The
                                // deviceFound check keeps a late second reply from building the
                                // device twice.
                                if (!deviceFound && devStatus != null && !StringUtils.isBlank(devStatus.DeviceName) && !StringUtils.isBlank(devStatus.ssid) && !StringUtils.isBlank(devStatus.upnp_uuid)) {
                                    AppLog.logger.log("DIRECT-LINK", "direct getStatusEx Success name:" + devStatus.DeviceName + "ssid:" + devStatus.ssid + "upnpuuid:" + devStatus.upnp_uuid);
                                    deviceFound = true;

                                    //设备找到了
                                    setTimeoutRunning(false);
                                    // setTimeoutRunning(false) has already stopped the timer;
                                    // removing pollTask drops any repost that is already queued.
                                    handler.removeCallbacks(pollTask);

                                    DeviceItem item = new DeviceItem();
                                    item.devStatus = devStatus;
                                    item.Name = devStatus.DeviceName;
                                    item.ssidName = devStatus.ssid;
                                    item.uuid = devStatus.upnp_uuid;
                                    item.IP = com.galsaza.action.ApcliConfigAction.SOFT_AP_ADDRESS;
                                    item.pendSlave = "master";

                                    // The device's upnp_uuid is what goes into
                                    // LinkDeviceAddActivity.pendingPassword, not a user-entered
                                    // value.
                                    LinkDeviceAddActivity.pendingPassword = devStatus.upnp_uuid;

                                    // Replaces the placeholder tempDevice that onResume built from
                                    // the gateway address with one that carries the full
                                    // DeviceProperty.
                                    WAApplication.instance.tempDevice = item;

                                    // Repeats the showLoading(false) call that
                                    // setTimeoutRunning(false) makes, since after the first stop
                                    // the timer is null and that method no longer reaches it.
                                    WAApplication.instance.showLoading(getActivity(), false, null);

                                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);

                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // Failures are only logged; the repost below keeps polling until a
                            // valid reply arrives or the timer ends.
                            AppLog.logger.log("DIRECT-LINK", "direct getStatusEx Failed:" + error.toString());
                        }
                    });

                    // Since the reply has usually not arrived yet, this nearly always schedules
                    // the next poll; pollTask checks deviceFound again when it fires.
                    if (!deviceFound)
                        handler.postDelayed(pollTask, intervalMillis);
                }
            }
        }
    };
    private boolean active = true;
    private boolean wifiConnected;

    /**
     * Each run triggers a single request through the handler instead of calling the device
     * directly, so every request passes the same attachment check in handleMessage.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && isAdded()) {
                if (!deviceFound) {
                    AppLog.logger.log("DIRECT-LINK", "FragEasyLinkNewDeviceWiFiSettingZolo 开始从getStatusEx查询设备是否可用");
                    handler.sendEmptyMessage(checkMessage);
                }
            }
        }
    };


    /**
     * Created once with the fragment; setTimeoutRunning(false) nulls it, after which no later
     * timeout can be started on this instance.
     */
    private CountDownTimer timeoutTimer = new CountDownTimer(timeoutMillis, intervalMillis) {

        @Override
        public void onTick(long millisUntilFinished) {
            AppLog.logger.log("DIRECT-LINK", "FragEasyLinkNewDeviceWiFiSettingZolo 直连getStatusEx接口剩余时间：" + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Runs only if no valid reply came in; setting deviceFound and clearing every handler
            // callback and message stops any poll still queued, then a toast asks the user to
            // reconnect through Wi-Fi settings.
            if (getActivity() != null && !deviceFound) {
                AppLog.logger.log("DIRECT-LINK", "FragEasyLinkNewDeviceWiFiSettingZolo 直连getStatusEx接口超时");
                WAApplication.instance.showLoading(getActivity(), false, null);
                deviceFound = true;
                handler.removeCallbacksAndMessages(null);
                String str = SkinHelper.lookupString("adddevice_Connect_lost_Please_go_to_Wi_Fi_setting_to_reconnect_");
                WAApplication.instance.showToast(getActivity(), true, str);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused, but initViews, bindListeners and applyStyle
        // run on every call and overwrite texts and listeners.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting_new, null);


        initViews();

        bindListeners();

        applyStyle();

        // The previous button is hidden before setupNavButtons runs and shown again afterwards, so
        // it ends up visible.
        setPrevVisible(rootView, false);

        setupNavButtons(rootView);

        setPrevVisible(rootView, true);

        return rootView;
    }

    /**刷新设置页面顶部的提示文本和按钮的显示*/
    private void refreshSetupHint()
    {
        // The branch flag comes from canDrawOverlays, not from a Wi-Fi check, and the action
        // button's click handler reads it to pick Wi-Fi or location settings.
        wifiConnected = canDrawOverlays(getActivity());
        if (wifiConnected) {
            // Since onResume runs after onCreateView, this title, tip, image and button text
            // replace what applyThemeColors set, including its stepCounter-based tip and image.
            setTitleText(rootView, SkinHelper.lookupString("adddevice_Alternate_Way_to_Setup").toUpperCase());
            String setTip = SkinHelper.lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");

            String device_name_header = SkinHelper.lookupString("Device_name_header");
            String strBtnTip = String.format(setTip, device_name_header);
            tipText.setText(Html.fromHtml(strBtnTip));
            statusImage.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_002_an);
            actionButton.setText(SkinHelper.lookupString("adddevice_Alternate_Way_to_Setup"));

        } else {
            // Fallback hint: the user is sent to turn on GPS, and the same button opens location
            // settings.
            setTitleText(rootView, SkinHelper.lookupString("adddevice_Turn_on_GPS"));

            tipText.setText(SkinHelper.lookupString("Please turn on GPS in your phone settings first, then return to this app."));
            statusImage.setImageResource(R.drawable.deviceaddflow_gps_001);

            actionButton.setText(SkinHelper.lookupString("adddevice_Settings"));

        }
    }
    /**其它页面操作返回到设置页面，自动进入下一步*/
    @Override
    public void onResume() {
        super.onResume();

        refreshSetupHint();

        // When the phone is already on the device's network, a minimal DeviceItem is built from
        // the gateway address and the current SSID, which is also stored as the loader tag and
        // pending SSID, and polling starts at once.
        if (WifiHelper.isConnectedToDevice()) {
            WAApplication.instance.tempDevice = new DeviceItem();
            // The gateway of the joined network serves as the device IP for this placeholder; a
            // valid poll reply later sets IP to the soft-AP address instead.
            String ip = WifiInfoUtils.getGatewayAddress(getActivity());
            WAApplication.instance.tempDevice.IP = ip;
            String ssid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
            WAApplication.instance.tempDevice.ssidName = ssid;
            WAApplication.instance.tempDevice.Name = ssid;
            LinkDeviceAddActivity.lastLoaderTag = ssid;
            LinkDeviceAddActivity.pendingSsid = ssid;
            //保存连接设备SSID

            goNext();
            return;
        } else {
            // Not yet on the device network: the next button stays hidden and the action button is
            // the only way forward.
            setNextVisible(rootView, false);

            actionButton.setVisibility(View.VISIBLE);
        }
    }

    private RelativeLayout contentLayout;

    /**
     * Only the label depends on the SSID null checks; the view lookups run even with no current
     * Wi-Fi info, since bindListeners and applyStyle dereference actionButton, statusImage
     * and tipText.
     */
    public void initViews() {
        // The SSID is stripped of quotes before being stored as the app-wide label; if there is no
        // connection info, the label keeps its previous value.
        WifiInfo info = WifiHelper.getConnectionInfo2();
        if (info != null) {
            String ssid = info.getSSID();
            if (ssid != null) {
                String _ssdi = WifiHelper.stripQuotes(ssid);
                if (_ssdi != null)
                    WAApplication.instance.label = _ssdi;
            }
        }

                actionButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);

                passwordIcon = (ImageView) rootView.findViewById(R.id.img1);
                secondaryIcon = (ImageView) rootView.findViewById(R.id.img2);
                wifiHintText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_2);

                contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
                cancelButton = (TextView) rootView.findViewById(R.id.cancel_all);

                //替换图标icon
                statusImage = (ImageView) rootView.findViewById(R.id.img_network_status);
                statusImage.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_002_an);
                tipText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);


                cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));
                actionButton.setText(SkinHelper.lookupString("adddevice_Settings"));
                wifiHintText.setText(SkinHelper.lookupString("adddevice_Then__come_back_to_this_App_"));

                // The format string takes one argument; here the device name header fills it, and
                // applyThemeColors later formats it again with the product device name.
                String setTip = SkinHelper.lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");

                String device_name_header = SkinHelper.lookupString("Device_name_header");
                String strBtnTip = String.format(setTip, device_name_header);

                tipText.setText(Html.fromHtml(strBtnTip));

                setTitleText(rootView, SkinHelper.lookupString("adddevice_Alternate_Way_to_Setup").toUpperCase());

                // Next is hidden from the start; progress comes from onResume detecting the device
                // network, not from a button press.
                setNextVisible(rootView, false);
    }

    public void bindListeners() {

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wifiConnected is set in refreshSetupHint, so the target settings screen follows
                // the hint the user was last shown.
                if (wifiConnected) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }
        });

        if (cancelButton != null)
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitToSearchOrFinish();
                }
            });

    }

    public void applyStyle() {

        applyThemeColors();
    }

    private void applyThemeColors() {
        applyTheme(rootView);

        // The same view as tipText, found again; tv is also used unguarded further down.
        TextView tv = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        if (tv != null) {
            tv.setTextColor(config.ThemeColors.contentTextColor);
            String setTip = SkinHelper.lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");

            String device_name_header = SkinHelper.lookupString("Device_name_header");
            String strBtnTip = String.format(setTip, device_name_header);
            tv.setText(Html.fromHtml(strBtnTip));

        }

        if (wifiHintText != null) {
            wifiHintText.setTextColor(config.ThemeColors.contentTextColor);
        }
        // The button background is mutated before tinting so the pressed/normal color list applies
        // only to this copy; the untinted drawable is kept if no color list is returned.
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable dd = SkinHelper.mutateDrawable(d);
        ColorStateList csl = SkinHelper.createPressedColorList(config.ThemeColors.buttonBackgroundColor, config.ThemeColors.buttonBackgroundPressedColor);
        if (null != csl) {
            dd = SkinHelper.tintDrawableWithList(dd, csl);
        }
        if (d != null) {
            if (actionButton != null) {

                actionButton.setBackground(dd);
                actionButton.setTextColor(config.ThemeColors.buttonTextColor);
            }
        }

        Drawable id1 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (passwordIcon != null && id1 != null)
            passwordIcon.setImageDrawable(SkinHelper.tintDrawable(WAApplication.instance, id1, config.ThemeColors.iconTintColor));

        Drawable id2 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (secondaryIcon != null && id2 != null)
            secondaryIcon.setImageDrawable(SkinHelper.tintDrawable(WAApplication.instance, id2, config.ThemeColors.iconTintColor));

        if (cancelButton != null)
            cancelButton.setTextColor(config.ThemeColors.cancelTextColor);

        // Unlike refreshSetupHint, this title is not upper-cased; the onResume text replaces it.
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Alternate_Way_to_Setup"));
        actionButton.setText(SkinHelper.lookupString("adddevice_Alternate_Way_to_Setup"));

        statusImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        //打开WIFI按钮大小调整
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        //设置图片底部提示语的大小
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        // On step 1 the product name gets a trailing "+" and the halo variant of the tip image is
        // shown; any other step uses the plain name and image.
        if (LinkDeviceAddActivity.stepCounter == 1) {
            String setTip = String.format(SkinHelper.lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), SkinHelper.lookupString("devicelist_PRODUCT_DEVICE_NAME") + "+");

            tv.setText(setTip);

            Drawable id4 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_an_halo2");

            statusImage.setImageDrawable(id4);

        } else {
            String setTip = String.format(SkinHelper.lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), SkinHelper.lookupString("devicelist_PRODUCT_DEVICE_NAME"));

            tv.setText(setTip);


            Drawable id3 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_an");

            statusImage.setImageDrawable(id3);
        }

        // dp-to-px conversion rounded to nearest: at density 2.0, 30 × 2.0 + 0.5 = 60.5, which
        // truncates to 60 px.
        contentLayout.setPadding(0, (int) (30.0f * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
        if (passwordIcon != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // New params replace any margins or rules from the layout; at density 3.0 the left
            // margin is 20 × 3.0 + 0.5 = 60.5, so 60 px.
            params.setMargins((int) (20.0f * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);

            passwordIcon.setLayoutParams(params);
            passwordIcon.setImageResource(R.drawable.deviceaddflow_passwordinput_001_an);
        }

        if (secondaryIcon != null)
            secondaryIcon.setVisibility(View.GONE);
        if (wifiHintText != null)
            wifiHintText.setVisibility(View.GONE);
        // Reuses the image's existing params so its layout rules are kept and only the margins
        // change; at density 2.75 the top margin is 40 × 2.75 + 0.5 = 110.5, so 110 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusImage.getLayoutParams();
        params.setMargins(0, (int) (40.0f * getResources().getDisplayMetrics().density + 0.5f), 0, 0);
        statusImage.setLayoutParams(params);


    }


    TextView tipText;
    private TextView wifiHintText;
    private ImageView passwordIcon;
    private ImageView secondaryIcon;

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            // Pops this fragment if the back stack has an entry; otherwise there is nothing to go
            // back to in this activity, so it finishes.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void goNext() {
        super.goNext();

        // Reset so a new run can poll again after an earlier timeout left deviceFound set to true.
        deviceFound = false;
        // The loading duration equals timeoutMillis, so the indicator and the countdown end
        // together.
        WAApplication.instance.showLoadingTimed(getActivity(), 20000L, SkinHelper.lookupString("adddevice_Please_wait"));
        setTimeoutRunning(true);
        // The first poll is posted at once; later ones come every intervalMillis from the
        // handler's repost.
        handler.post(pollTask);
    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so onFinish cannot show a toast for a destroyed fragment; queued
        // poll messages are dropped by the isAdded check.
        this.setTimeoutRunning(false);
        super.onDestroy();
    }

    private void setTimeoutRunning(boolean running) {
        if (timeoutTimer != null) {
            if (running) {
                // Cancel before start restarts the countdown from the full 20 seconds instead of
                // running two overlapping countdowns.
                timeoutTimer.cancel();
                timeoutTimer.start();
            } else {
                // Stopping also makes the showLoading(false) call and discards the timer, so every
                // later call to this method does nothing.
                WAApplication.instance.showLoading(getActivity(), false, null);
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        }
    }

}

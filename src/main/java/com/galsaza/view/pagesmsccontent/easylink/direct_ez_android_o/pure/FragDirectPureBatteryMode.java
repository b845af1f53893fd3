/*
 * Lets the user choose how long a battery-powered speaker waits before switching itself off. It
 * reads the current interval from the device when the view is created, and writes the chosen
 * interval back when the button is pressed. onCreateView runs initViews, setListeners and
 * loadBatteryMode in that order, because the later steps use the views and the formSetting flag
 * that initViews sets up. The radio group keeps autoOffSeconds in step with the checked option,
 * and the button sends that value for WAApplication.instance.tempDevice. Once the write returns a
 * response or fails, completeSetup either closes the activity (settings entry) or starts a login
 * check that picks the next setup page.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.spotify.SpotifyCommands;
import com.galsaza.alexa.AlexaCallback;
import com.galsaza.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

/**
 * Pure 设备选择电池供电时的自动关机时间
 */
public class FragDirectPureBatteryMode extends FragEasyLinkBackBase {

    private View rootView = null;
    /**
     * True when the arguments carry form_setting, meaning the page was opened from device settings
     * rather than the setup flow. It switches the button label, the hint visibility, the back
     * behaviour and what happens after saving.
     */
    private boolean formSetting;
    private Button continueButton;
    Activity activity;
    /**
     * Bound to the looper of the thread that constructs the fragment. It is used to delay closing
     * the activity and to post login-check results before any fragments are changed.
     */
    Handler handler = new Handler();
    private TextView tipsView;

    private RadioGroup batteryModeGroup;
    private RadioButton batteryOnButton;
    private RadioButton battery15MinButton;
    private RadioButton battery30MinButton;

    // 默认为永远在线
    int autoOffSeconds = 0;

    private Resources resources = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated hierarchy is kept across calls, so a recreated view reuses it, while the
        // setup steps below still run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_battery_mode, null);
        }
        activity = getActivity();

        // Order matters: setListeners and loadBatteryMode use the views found in initViews, and
        // updateHint reads formSetting, which initViews sets.
        initViews();
        setListeners();
        loadBatteryMode();
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Battery_saving_mode"));

        // With no arguments formSetting stays false, which selects the setup-flow behaviour.
        Bundle bundle = getArguments();
        if (bundle != null) {
            formSetting = bundle.getBoolean("form_setting");
        }

        continueButton = rootView.findViewById(R.id.btn_continue);
        continueButton.setText(formSetting ? SkinHelper.lookupString("devicelist_Done") : SkinHelper.lookupString("adddevice_Continue"));
        TextView titleText = rootView.findViewById(R.id.tv_battery_mode_title);
        titleText.setText(SkinHelper.lookupString("adddevice_Choose_whether_your_speaker_switches_off_automatically_when_it_s_running_on_battery_power_and_not_in"));

        tipsView = rootView.findViewById(R.id.vtips);

        batteryModeGroup = rootView.findViewById(R.id.rg_battery_mode);
        batteryOnButton = rootView.findViewById(R.id.rb_battery_on);
        battery15MinButton = rootView.findViewById(R.id.rb_battery_15min);
        battery30MinButton = rootView.findViewById(R.id.rb_battery_30min);

        batteryOnButton.setText(SkinHelper.lookupString("adddevice_Speaker_is_always_on"));
        battery15MinButton.setText(SkinHelper.lookupString("adddevice_Auto_off_after_15_minutes"));
        battery30MinButton.setText(SkinHelper.lookupString("adddevice_Auto_off_after_30_minutes"));
    }

    public void setListeners() {
        // Maps the checked id to seconds: always on is 0, the 15-minute option is 900 (15 × 60)
        // and the 30-minute option is 1800. Any other id keeps the previous value.
        batteryModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_battery_on:
                    autoOffSeconds = 0;
                    break;
                case R.id.rb_battery_15min:
                    autoOffSeconds = 900;
                    break;
                case R.id.rb_battery_30min:
                    autoOffSeconds = 1800;
                    break;
                default:
                    break;
            }
        });
        // Sends autoOffSeconds for the device being set up. The loading overlay shown here is
        // hidden again in both callbacks.
        continueButton.setOnClickListener(view -> {
            WAApplication.instance.showLoading(activity, true, null);
            final DeviceItem currDevice = WAApplication.instance.tempDevice;
            if (currDevice != null) {
                SpotifyCommands.requestSetAutoPowerOffInterval(currDevice, autoOffSeconds, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        WAApplication.instance.showLoading(activity, false, null);
                        // The result is cast to HttpResponse, and only when it is non-null is the
                        // body logged and completeSetup called.
                        HttpResponse resp = (HttpResponse) object;
                        if (resp != null) {
                            String response = resp.body;
                            Log.d("DirectPureBatteryMode", "setBatteryMode onSuccess: " + response);
                            if (TextUtils.equals("OK", response)) {
                            }
                            completeSetup(currDevice);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        WAApplication.instance.showLoading(activity, false, null);
                        Log.d("DirectPureBatteryMode", "setBatteryMode onFailure: " + e.getMessage());
                        // A failed write does not block the flow: completeSetup runs just as it
                        // does after success.
                        completeSetup(currDevice);
                    }
                });
            }
        });
    }

    @SuppressLint("CheckResult")
    private void completeSetup(DeviceItem currDevice){
        // When opened from settings, the activity closes after 2000 ms instead of going on to the
        // login check.
        if (formSetting) {
            // 延迟关闭当前页面
            if (handler != null && getActivity() != null) {
                handler.postDelayed(() -> {
                    // Checked again inside the delayed task because the fragment may have been
                    // detached during the two seconds.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }, 2000);
            }

            return;
        }
        // 如果是配网界面跳转过来的，需要启动连接设备的流程
        connectDevice(currDevice);
    }

    @Override
    public void goBack() {
        // Mirrors how the page was reached: from settings it closes the whole activity, and in the
        // setup flow it pops this fragment to return to the previous step.
        if (getActivity() == null) {
            return;
        }
        if (formSetting) {
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Shows the saved interval. The reply body is parsed as whole seconds and mapped onto a radio
     * option; a non-numeric body is only logged, which leaves the options as they were.
     */
    public void loadBatteryMode() {
        // Styles the button and hint before the request is sent, so the page is complete while the
        // load runs.
        updateHint();

        DeviceItem currDevice = WAApplication.instance.tempDevice;
        if (currDevice != null) {
            WAApplication.instance.showLoading(activity, true, null);
            SpotifyCommands.requestGetAutoPowerOffInterval(currDevice, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    WAApplication.instance.showLoading(activity, false, null);
                    HttpResponse resp = (HttpResponse) object;
                    if (resp != null) {
                        String response = resp.body;
                        Log.d("DirectPureBatteryMode", "getBatteryMode onSuccess: " + response);
                        try {
                            int seconds = Integer.parseInt(response);

                            selectBatteryOption(seconds);
                        } catch (NumberFormatException e) {
                            Log.e("DirectPureBatteryMode", "getBatteryMode NumberFormatException: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    WAApplication.instance.showLoading(activity, false, null);
                }
            });
        }
    }

    /**
     * Rounds down to an offered option: 1800 or more selects 30 minutes, 900 to 1799 selects 15
     * minutes, and anything lower, including 0 and negatives, selects always on. Because the
     * buttons sit in batteryModeGroup, checking one fires the change listener, which resets
     * autoOffSeconds to that option's value. For example, 1200 checks the 15-minute button and
     * makes autoOffSeconds 900.
     */
    public void selectBatteryOption(int autoOffSeconds) {
        if (autoOffSeconds >= 30 * 60) {
            batteryOnButton.setChecked(false);
            battery15MinButton.setChecked(false);
            battery30MinButton.setChecked(true);
        } else if (autoOffSeconds >= 15 * 60) {
            batteryOnButton.setChecked(false);
            battery30MinButton.setChecked(false);
            battery15MinButton.setChecked(true);
        } else {
            battery15MinButton.setChecked(false);
            battery30MinButton.setChecked(false);
            batteryOnButton.setChecked(true);
        }
    }

    /**
     * The note that the choice can be changed later appears only in the setup flow. From settings
     * it is INVISIBLE, so it still keeps its space in the layout.
     */
    private void updateHint(){
        applyTheme(rootView);
        continueButton.setBackground(SkinHelper.getButtonBackground());

        if (tipsView != null) {
            tipsView.setVisibility(formSetting? View.INVISIBLE:View.VISIBLE);
            tipsView.setText(SkinHelper.lookupString("adddevice_You_can_change_your_choice_later_from_the_speaker_s_settings_menu"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks AlexaManager for the device's login state and routes each outcome. Login required or an
     * error opens the ready page as not logged in; logged in opens it as logged in; a loaded
     * profile starts LinkDeviceAddActivity. Each callback first hides the overlay, and navigation
     * is posted to handler.
     */
    private void connectDevice(final DeviceItem item) {

        WAApplication.instance.showLoading(getActivity(), true, null);
        AlexaManager.checkLoginStatus(item, new AlexaCallback() {
            @Override
            public void onLoginRequired() {
                WAApplication.instance.showLoading(getActivity(), false, null);

                handler.post(() -> showAlexaReady(item, false));
            }

            @Override
            public void onProfileLoaded(AlexaProfileInfo p0) {
                WAApplication.instance.showLoading(getActivity(), false, null);

                // A null profile only hides the overlay and goes to no page.
                if (p0 != null)
                    handler.post(() -> openAlexaActivity(p0));
            }

            @Override
            public void onLoggedIn() {
                WAApplication.instance.showLoading(getActivity(), false, null);

                handler.post(() -> showAlexaReady(item, true));
            }

            @Override
            public void onError(Exception p0) {
                WAApplication.instance.showLoading(getActivity(), false, null);

                handler.post(() -> showAlexaReady(item, false));
                WAApplication.instance.showToast(getActivity(),true, SkinHelper.lookupString("adddevice_Fail"));
            }
        });
    }

    /**
     * Passes the profile as JSON under ALEXA_PROFILEINFO, with both flags false, then finishes
     * this activity so that Back does not return here.
     */
    private void openAlexaActivity(AlexaProfileInfo profileInfo) {
        Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
        intent.putExtra("ALEXA_SPLASH", false);
        intent.putExtra("form_setting", false);
        intent.putExtra("ALEXA_PROFILEINFO", GsonUtil.toJson(profileInfo));
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * The ready page gets this device, the vlink_add_frame container id, the login status and a
     * flag to continue the flow. It is placed through the activity's replaceFragment inside
     * LinkDeviceAddActivity, and otherwise into vcontent through FragmentNavigator.
     */
    private void showAlexaReady(DeviceItem device, boolean status) {
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = device;
        dataInfo.frameId = R.id.vlink_add_frame;
        FragAmazonAlexaReadyInfo fragInfo = new FragAmazonAlexaReadyInfo();
        fragInfo.setDataInfo(dataInfo);
        fragInfo.setLoggedIn(status);
        fragInfo.setContinueFlow(true);
        if (getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragInfo, false);
        } else {
            FragmentNavigator.showFragment(getActivity(), R.id.vcontent, fragInfo, false);
        }

    }

}

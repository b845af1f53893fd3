/*
 * Lets the user choose whether the speaker in WAApplication.instance.tempDevice stays on or
 * switches itself off after 15 or 30 minutes on USB power, then sends that choice to the device.
 * On creation it binds the radio group and labels, installs the listeners, and asks the device for
 * its current interval. It then checks the matching radio button. A checked-change listener keeps
 * batterySeconds in step with whichever button is selected. Done shows a loading indicator and
 * sends batterySeconds; on success with a response, or on failure, it hides the indicator and
 * finishes the activity two seconds later. Back finishes the activity at once.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.app.Activity;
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragEnergySavingMode extends FragEasyLinkBackBase {
    private View rootView = null;
    private RadioButton alwaysOnButton;
    private RadioButton auto30MinButton;
    private RadioButton auto15MinButton;

    private RadioGroup modeGroup;

    private Button doneButton;
    Activity activity;
    /**
     * Initialized when the fragment is constructed, so WAApplication.instance must already exist
     * by then.
     */
    Resources resources = WAApplication.instance.getResources();
    /**
     * A Handler built without a looper is bound to the thread that constructs the fragment, and
     * the delayed finish runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Starts at 0, the always-on value, and changes only through the radio group listener.
     */
    int batterySeconds = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_battery_mode, null);
        }

        activity = getActivity();

        bindViews();

        setListeners();

            // Must come after bindViews and setListeners, because it reads doneButton and
            // rootView. Its setChecked calls should also reach the already installed listener.
            loadBatteryMode();

        setupNavButtons(rootView);
        return rootView;
    }

    public void bindViews() {
        // Only the back arrow is shown; saving happens through the done button.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);
        setTitleText(rootView, SkinHelper.lookupString("devicelist_Energy_saving_mode"));
        doneButton = (Button) rootView.findViewById(R.id.btn_continue);
        doneButton.setText(SkinHelper.lookupString("devicelist_Done"));
        TextView titleLabel = (TextView) rootView.findViewById(R.id.tv_battery_mode_title);
        titleLabel.setText(SkinHelper.lookupString("devicelist_Choose_whether_your_speaker_switches_off_automatically_when_it_s_connected_to_USB_power_and_not_in_u"));
        modeGroup = (RadioGroup) rootView.findViewById(R.id.rg_battery_mode);

        alwaysOnButton = (RadioButton) rootView.findViewById(R.id.rb_battery_on);
        auto15MinButton = (RadioButton) rootView.findViewById(R.id.rb_battery_15min);
        auto30MinButton = (RadioButton) rootView.findViewById(R.id.rb_battery_30min);

        alwaysOnButton.setText(SkinHelper.lookupString("adddevice_Speaker_is_always_on"));
        auto15MinButton.setText(SkinHelper.lookupString("adddevice_Auto_off_after_15_minutes"));
        auto30MinButton.setText(SkinHelper.lookupString("adddevice_Auto_off_after_30_minutes"));

    }

    public void setListeners() {
        // auto power-off interval in seconds, 0 keeps the speaker always on
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Because this listener is installed before loadBatteryMode, the setChecked calls in
            // setBatteryModeChecked also pass through it, so batterySeconds follows the mode read
            // from the device. For example, a read value of 1200 checks the 15-minute button and
            // sets 900 here.
            switch (checkedId) {
                case R.id.rb_battery_on:
                    batterySeconds = 0;
                    break;
                case R.id.rb_battery_15min:
                    batterySeconds = 900;
                    break;
                case R.id.rb_battery_30min:
                    batterySeconds = 1800;
                    break;
                // An unknown id keeps the previous value of batterySeconds.
                default:
                    break;
            }
        });
        doneButton.setOnClickListener(view -> {
            // The loading indicator is shown before the request, and each callback below hides it
            // again.
            WAApplication.instance.showLoading(activity, true, null);
            final DeviceItem device = WAApplication.instance.tempDevice;
            if (device != null) {
                // Sends the current selection, for example 1800 when the 30-minute button is
                // checked.
                SpotifyCommands.requestSetMainsAutoPowerOffInterval(device, batterySeconds, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        WAApplication.instance.showLoading(activity, false, null);
                        HttpResponse response = (HttpResponse) data;
                        // The close is scheduled only when a response object arrives. Its body is
                        // logged but does not change the outcome.
                        if (response != null) {
                            String responseString = response.body;
                            Log.d("FragEnergySavingMode", "setBatteryMode onSuccess: " + responseString);
                            if (TextUtils.equals("OK", responseString)) {
                            }
                            retryAfterDelay(device);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        WAApplication.instance.showLoading(activity, false, null);
                        Log.d("FragEnergySavingMode", "setBatteryMode onFailure: " + e.getMessage());
                        // A failed request also closes the screen after the same delay.
                        retryAfterDelay(device);
                    }
                });
            }
        });

    }

    // closes the screen two seconds after the mode was sent
    private void retryAfterDelay(final DeviceItem deviceItem) {
        // Nothing is scheduled if the fragment is already detached. The lambda checks again
        // because the activity can go away during the two seconds.
        if (handler != null && getActivity() != null)
            handler.postDelayed(() -> {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }, 2000);

    }

    @Override
    public void goBack() {

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Applies the skin first, then reads the interval only when a device is present; without a
     * device the layout's default check state remains.
     */
    public void loadBatteryMode() {
        applySkin();
        final DeviceItem device = WAApplication.instance.tempDevice;
        if (device != null) {
            WAApplication.instance.showLoading(activity, true, null);

            SpotifyCommands.requestGetMainsAutoPowerOffInterval(device, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    WAApplication.instance.showLoading(activity, false, null);
                    HttpResponse response = (HttpResponse) data;
                    if (response != null) {
                        String responseString = response.body;
                        Log.d("FragEnergySavingMode", "getBatteryMode onSuccess: " + responseString);
                        try {
                            // The body is expected to be a plain integer number of seconds. A
                            // non-numeric body is logged and leaves the check state unchanged.
                            int batteryMode = Integer.parseInt(responseString);
                            setBatteryModeChecked(batteryMode);
                        } catch (NumberFormatException e) {
                            Log.e("FragEnergySavingMode", "getBatteryMode NumberFormatException: " + e.getMessage());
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

    public void setBatteryModeChecked(int batteryMode) {
        // Maps any value to one of three buttons: 1800 or more checks 30 minutes, 900 to 1799
        // checks 15 minutes, and anything below 900, including 0 and negative values, checks
        // always on.
        if (batteryMode >= 30 * 60) {
            alwaysOnButton.setChecked(false);
            auto15MinButton.setChecked(false);
            auto30MinButton.setChecked(true);
        } else if (batteryMode >= 15 * 60) {
            alwaysOnButton.setChecked(false);
            auto30MinButton.setChecked(false);
            auto15MinButton.setChecked(true);
        } else {
            auto15MinButton.setChecked(false);
            auto30MinButton.setChecked(false);
            alwaysOnButton.setChecked(true);
        }
    }

    private void applySkin() {
        applyTheme(rootView);
        // doneButton must be bound before this runs, since applySkin is called from
        // loadBatteryMode after bindViews.
        doneButton.setBackground(SkinHelper.getButtonBackground());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

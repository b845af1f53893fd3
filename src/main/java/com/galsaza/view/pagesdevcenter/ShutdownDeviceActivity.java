/*
 * Sets and shows the device sleep timer in seconds. The seek bar spans 0 to 3600 seconds and
 * starts at 1800. Each onResume asks the device for its current value and, if it is a number,
 * moves the bar there and starts a countdown. Releasing the bar after a drag sends the new value
 * and restarts the countdown on success. Each second the countdown moves the bar to the remaining
 * time unless userTracking shows a finger is on it.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.view.countdownview.CountdownView;

public class ShutdownDeviceActivity extends Activity {
    private Button backButton;
    private TextView titleView;
    private CountdownView countdownView;
    private TextView offView;
    private SeekBar timerSeekBar;
    private TextView offLabel;
    private TextView minutes30Label;
    private TextView minutes60Label;
    private Resources resources;
    /**
     * True between the start and stop of a touch on the bar; read by the countdown listener so its
     * ticks do not fight the drag.
     */
    private boolean userTracking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shutdown_option);
        resources = WAApplication.instance.getResources();

        initViews();
        bindListeners();
        initData();
    }

    public void initViews() {
        countdownView = (CountdownView) findViewById(R.id.countdownView);
        offView = (TextView) findViewById(R.id.tvOff);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        timerSeekBar = (SeekBar) findViewById(R.id.sb_time);
        offLabel = (TextView) findViewById(R.id.vtxt1);
        minutes30Label = (TextView) findViewById(R.id.vtxt2);
        minutes60Label = (TextView) findViewById(R.id.vtxt3);

        titleView.setText(SkinHelper.lookupString(
                "devicelist_Sleep_Timer").toUpperCase());
        offLabel.setText(SkinHelper.lookupString(
                "devicelist_OFF"));
        minutes30Label.setText("30" + SkinHelper.lookupString("devicelist_Min").toLowerCase());
        minutes60Label.setText("60" + SkinHelper.lookupString("devicelist_Min").toLowerCase());
        // Progress is in seconds, so 3600 is 60 minutes and the initial 1800 is 30; that value
        // shows until the device replies.
        timerSeekBar.setMax(60 * 60);
        int value = 60 * 30;
        timerSeekBar.setProgress(value);
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds whether the latest progress change came from the user; a countdown tick
            // calling setProgress sets it false.
            boolean userChanged = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                userChanged = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userTracking = false;
                // The device is set only when the last progress change was made by the user, and
                // the value sent is the bar position in seconds.
                if (userChanged) {
                    setTimer(seekBar.getProgress());
                }
            }
        });

        countdownView.setOnCountdownIntervalListener(1000, new CountdownView.OnCountdownIntervalListener() {
            // called once per interval with the remaining time
            @Override
            public void onCountdownInterval(CountdownView cv, long remainTimeInMilliseconds) {
                // Milliseconds become whole seconds, truncated: 90,500 ms gives 90.
                long diff = remainTimeInMilliseconds / 1000;
                if (!userTracking) {
                    // While a finger is on the bar, ticks leave it where the user put it.
                    timerSeekBar.setProgress((int)diff);
                }

                // The last second or less counts as finished, so the countdown gives way to the
                // off label.
                if (remainTimeInMilliseconds <= 1000) {
                    countdownView.setVisibility(View.INVISIBLE);
                    offView.setVisibility(View.VISIBLE);
                } else {
                    countdownView.setVisibility(View.VISIBLE);
                    offView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so the bar and countdown follow the device's current value.
        loadCurrentTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (countdownView != null) {
            // Stops the countdown's ticks once the activity is gone.
            countdownView.stop();
        }
    }

    private void loadCurrentTimer() {
        WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("devicelist_Please_wait"));
        DeviceCommands.fetchDefaultString(WAApplication.instance.tempDevice, new DeviceCommands.StringCallback() {
            @Override
            public void onSuccess(String data) {
                WAApplication.instance.showLoading(ShutdownDeviceActivity.this, false, null);
                // Integer.valueOf throws on a reply that is not a number; such a reply is ignored.
                int sleeptime;
                try {
                    sleeptime = Integer.valueOf(data);
                } catch (NumberFormatException ex) {
                    return;
                }
                // SeekBar clamps values outside 0 to 3600 to that range; the countdown gets the
                // unclamped value.
                timerSeekBar.setProgress(sleeptime);
                updateCountdown(sleeptime);
            }

            @Override
            public void onFailure(Throwable e) {
                WAApplication.instance.showLoading(ShutdownDeviceActivity.this, false, null);
            }
        });
    }

    private void setTimer(final int sleeptime) {
        // The chosen seconds are passed as the index argument; the countdown restarts only after
        // the device accepts it.
        DeviceCommands.fetchIndexedString(WAApplication.instance.tempDevice, sleeptime, new DeviceCommands.StringCallback() {
            @Override
            public void onSuccess(String data) {
                AppLog.logger.log("DEVICE-OPRATION", "onSuccess: " + data);
                WAApplication.instance.showToast(ShutdownDeviceActivity.this, true, SkinHelper.lookupString("devicelist_Successfully_Set"));
                updateCountdown(sleeptime);
            }

            @Override
            public void onFailure(Throwable e) {
                AppLog.logger.log("DEVICE-OPRATION", "onSuccess: " + e.getMessage());
                WAApplication.instance.showToast(ShutdownDeviceActivity.this, true, SkinHelper.lookupString("devicelist_Set_fail"));
            }
        });
    }

    public void initData() {
    }

    private void updateCountdown(int sleeptime) {
        countdownView.stop();

        // Zero or a negative value shows the off label instead of a countdown.
        if (sleeptime <= 0) {
            offView.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.INVISIBLE);
        } else {
            offView.setVisibility(View.INVISIBLE);
            countdownView.setVisibility(View.VISIBLE);
            // Computed in int before widening to long; 1800 seconds gives 1,800,000 ms.
            long millsInFuture = sleeptime * 1000;
            countdownView.start(millsInFuture);
        }
    }
}

/*
 * Shows the Wi-Fi strength and network name of the device in WAApplication.instance.tempDevice.
 * Each onResume draws the cached devStatus, then starts a thread that every 5 seconds asks the
 * device for its properties and redraws on success. The running flag is set in onResume and
 * cleared in onStop, and it ends that loop. The raw rssi is mapped to a percentage for both the
 * bar and the label.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ByteStringUtils;

public class WiFiStrengthActivity extends Activity {
    private Button backButton = null;
    private TextView titleView = null;
    private TextView hintView;
    private ProgressBar strengthBar = null;
    private TextView networkLabel = null;
    private TextView strengthLabel = null;
    private Resources resources = null;
    private DeviceProperty deviceProperty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wifi_strength);
        resources = WAApplication.instance.getResources();

        initViews();
        bindListeners();
        initData();
    }

    public void initViews() {
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        networkLabel = (TextView) findViewById(R.id.vtxt);
        strengthLabel = (TextView) findViewById(R.id.vtxt1);
        hintView = (TextView) findViewById(R.id.vtxt_hint);
        strengthBar = (ProgressBar) findViewById(R.id.pb_strength);

        if (hintView != null) {
            hintView.setText(SkinHelper.lookupString("devicelist_To_improve_wifi_strength__nplace_speaker_closer_to_router__nDifferent_routers_perform_differently__n"));
        }

        if (networkLabel != null) {
            networkLabel.setText(SkinHelper.lookupString("devicelist_Wi_Fi_Strength"));
        }

        if (strengthLabel != null) {
            strengthLabel.setText(SkinHelper.lookupString("Strength"));
        }

        titleView.setText(SkinHelper.lookupString(
                "devicelist_Wi_Fi_Strength").toUpperCase());
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initData() {
        loadData();
    }

    private void loadData() {

    }

    /**
     * Read by the polling thread at each loop check; after onStop clears it, a thread in its
     * 5-second sleep still sends one more request before exiting.
     */
    private boolean running = false;

    @Override
    protected void onResume() {
        super.onResume();
        DeviceItem device = WAApplication.instance.tempDevice;

        if (device != null) {
            deviceProperty = device.devStatus;
            // Shows the last known values at once instead of waiting for the first poll.
            updateStrengthViews();

            running = true;
            // Each resume starts a new polling thread.
            startPolling();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        running = false;
    }

    private void startPolling() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Each pass waits first, so the first fresh request goes out 5 seconds after
                // resume.
                while (running) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the request is still sent and the loop
                        // goes on.
                        e.printStackTrace();
                    }
                    requestStrength();
                }
            }
        };
        thread.start();
    }

    private void requestStrength() {
        final DeviceItem device = WAApplication.instance.tempDevice;
        if (device != null) {
            // The background thread only paces the polls; each request is started on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceCommands.fetchDeviceProperty(device, new DeviceCommands.PropertyCallback() {
                        @Override
                        public void onSuccess(String data, DeviceProperty property) {
                            deviceProperty = property;
                            updateStrengthViews();
                        }

                        // On failure the screen keeps its previous values.
                        @Override
                        public void onFailure(Throwable e) {

                        }
                    });
                }
            });
        }
    }

    private void updateStrengthViews() {
        if (deviceProperty != null) {
            // parseInt throws NumberFormatException if rssi is null or not a whole number.
            String rssi = deviceProperty.rssi;
            int strength = rssiToPercent(rssi);
            strengthBar.setProgress(strength);
            strengthLabel.setText(String.format(SkinHelper.lookupString(
                    "adddevice_Current_Wi_Fi_strength_of_device___"), strength) + "%");
            AppLog.logger.log("MUZO-UI", "STRENGTH strength:" + strength);
            String essid = deviceProperty.essid;
            // The essid property is converted by ByteStringUtils.hexToText before display.
            String ssid = ByteStringUtils.hexToText(essid);
            networkLabel.setText(SkinHelper.lookupString(
                    "adddevice_Select_network") + ":" + ssid);
        }
    }

    /**
     * Trace: -50 gives (30/40)*100 = 75 and -70 gives 25. Any value from -40 up to -1 gives 100,
     * and -80 or below gives 0. A value of 0 or above hits no branch that changes it, so it is
     * returned as is.
     */
    private int rssiToPercent(String prop) {
        int rssi = Integer.parseInt(prop);
        int percent = rssi;
        if (rssi >= -40) {
            if (rssi < 0) {
                percent = 100;
            }
        } else if (rssi <= -80) {
            percent = 0;
        } else {
            percent = (int) ((rssi + 80.0) / 40 * 100);
        }

        return percent;
    }
}

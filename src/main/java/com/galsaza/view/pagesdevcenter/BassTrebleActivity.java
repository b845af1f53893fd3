/*
 * Shows a bass and a treble seek bar for the device held in WAApplication.instance.tempDevice and
 * keeps them in step with it. A background StatusPoller sends the status query every three seconds
 * and then copies the device's cached bassValue and trebleVlue onto the bars through syncProgress.
 * When the user lets go of a bar, its position is snapped to a step of ten, turned into a level
 * from -5 to 5, and sent to the device by sendBass or sendTreble, which also update the cached
 * values. The poller is started once in onResume and stopped by a flag in onDestroy.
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
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaServiceManager;

public class BassTrebleActivity extends Activity {
    TextView bassLabel;
    StatusPoller poller;
    TextView trebleLabel;
    private Button backButton = null;
    private SeekBar bassSeekBar = null;
    private Resources resources = null;
    private SeekBar trebleSeekBar = null;
    private TextView titleView = null;

    /** Periodically asks the device for its bass/treble state and refreshes the seek bars. */
    class StatusPoller extends Thread {
        private final String getCommand = "MCU+PAS+GET&";
        /**
         * Cleared by setRunning(false), but the loop checks it only at the top, so a stop takes
         * effect after the current sleep and sync, up to about three seconds later.
         */
        private boolean running = true;

        StatusPoller() {
        }

        public void setRunning(boolean b) {
            this.running = b;
        }

        @Override
        public void run() {
            while (this.running) {
                DeviceItem tmpDevice = WAApplication.instance.tempDevice;
                if (tmpDevice == null) {
                    break;
                }
                // The null callback means no reply is handled here; after the sleep, syncProgress
                // only reads whatever values tempDevice holds by then.
                DlnaServiceManager.getInstance().getService(tmpDevice.uuid).sendCommand("MCU+PAS+GET&", null);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BassTrebleActivity.this.syncProgress();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bass_treble);
        this.resources = WAApplication.instance.getResources();
        initViews();
        setListeners();
        refresh();
    }

    private void syncProgress() {
        DeviceItem device = WAApplication.instance.tempDevice;
        // Does nothing until a status reply has been stored in bass_trebleResult, so until then
        // the bars keep their current position.
        if (device != null && device.bass_trebleResult != null && device.bass_trebleResult.length() != 0) {
            // Worked example: bass -2 gives progress -20 + 50 = 30, and treble 5 gives 100, the
            // maximum set in initViews.
            int bass = device.bassValue;
            int treble = device.trebleVlue;
            AppLogger.log("MUZO-UI", "bassValue: " + bass + "   trebleValue: " + treble);
            // device values range from -5 to 5, seek bars from 0 to 100
            this.bassSeekBar.setProgress((bass * 10) + 50);
            this.trebleSeekBar.setProgress((treble * 10) + 50);
        }
    }

    public void initViews() {
        this.backButton = (Button) findViewById(R.id.vback);
        this.titleView = (TextView) findViewById(R.id.vtitle);
        this.bassSeekBar = (SeekBar) findViewById(R.id.sb_bass);
        this.trebleSeekBar = (SeekBar) findViewById(R.id.sb_treble);
        this.trebleLabel = (TextView) findViewById(R.id.treble);
        this.bassLabel = (TextView) findViewById(R.id.bass);
        if (this.trebleLabel != null) {
            this.trebleLabel.setText(SkinHelper.lookupString("audiopro_setting_Treble"));
        }
        if (this.bassLabel != null) {
            this.bassLabel.setText(SkinHelper.lookupString("audiopro_setting_Bass"));
        }
        this.titleView.setText(SkinHelper.lookupString("devicelist_Bass___Treble").toUpperCase());
        this.bassSeekBar.setMax(100);
        this.trebleSeekBar.setMax(100);
    }

    public void setListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BassTrebleActivity.this.finish();
            }
        });
        this.bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // snap to the nearest multiple of 10
                int bass = BassTrebleActivity.this.bassSeekBar.getProgress();
                // Rounds to the nearest ten. Progress 37 gives l = 30, and since 37 % 10 = 7 is at
                // least 5, l becomes 40; progress 34 stays at 30. The bar is moved only when it
                // was off a step.
                int l = bass - (bass % 10);
                if (l != bass) {
                    if (bass % 10 >= 5) {
                        l += 10;
                    }
                    BassTrebleActivity.this.bassSeekBar.setProgress(l);
                }
                // Maps the snapped position back to a level: 40 / 10 - 5 = -1, while 0 and 100
                // give -5 and 5. A level is sent on every release, even when it did not change.
                BassTrebleActivity.this.sendBass((l / 10) - 5);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        this.trebleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // snap to the nearest multiple of 10
                int treble = BassTrebleActivity.this.trebleSeekBar.getProgress();
                int l = treble - (treble % 10);
                if (l != treble) {
                    if (treble % 10 >= 5) {
                        l += 10;
                    }
                    BassTrebleActivity.this.trebleSeekBar.setProgress(l);
                }
                BassTrebleActivity.this.sendTreble((l / 10) - 5);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    private void sendBass(int bass) {
        DeviceItem device = WAApplication.instance.tempDevice;
        if (device != null) {
            // The cached value is updated before sending, so the poller's next syncProgress shows
            // the sent level rather than the old one.
            WAApplication.instance.tempDevice.bassValue = bass;
            // %02d pads to two characters: 3 gives MCU+PAS+B03&, 0 gives B00, and -1 is already
            // two characters, giving B-1.
            String cmd = String.format("MCU+PAS+B%02d&", new Object[]{Integer.valueOf(bass)});
            AppLogger.log("MUZO-UI", "BASS  command: " + cmd);
            DlnaServiceManager.getInstance().getService(device.uuid).sendCommand(cmd, null);
        }
    }

    private void sendTreble(int treble) {
        DeviceItem device = WAApplication.instance.tempDevice;
        if (device != null) {
            WAApplication.instance.tempDevice.trebleVlue = treble;
            String cmd = String.format("MCU+PAS+T%02d&", new Object[]{Integer.valueOf(treble)});
            AppLogger.log("MUZO-UI", "TREBLE command: " + cmd);
            DlnaServiceManager.getInstance().getService(device.uuid).sendCommand(cmd, null);
        }
    }

    public void refresh() {
        syncProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps a second resume from starting another poller. Because nothing stops
        // it on pause, polling goes on while the activity is in the background.
        if (this.poller == null) {
            this.poller = new StatusPoller();
            this.poller.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.poller != null) {
            this.poller.setRunning(false);
            this.poller = null;
        }
    }
}

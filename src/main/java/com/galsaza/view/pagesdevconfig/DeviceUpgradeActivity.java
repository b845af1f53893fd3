/*
 * Runs a firmware upgrade for the speaker held in WAApplication.instance.tempDevice and shows its
 * download, update and reboot stages on three progress bars and one shared wheel, with each stage
 * filling about a third of the wheel. initViews starts FirmwareUpdate with upgradeListener. If the
 * device answers with an unknown command, the flow switches to FirmwareUpdater with
 * noCommandListener. Both listeners feed updateDownload and updateUpgrade, which post UI work to
 * progressHandler. Once the update stage reaches 95, or the upgrade completes, RebootPollThread
 * and a 130 second RebootCountdownTimer run side by side until the device answers again or time
 * runs out. Every outcome is shown in the single ConfirmDialog3, whose confirm button calls
 * exitPage to reset the shared static flags.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.views.view.progress.ProgressWheel;
import com.galsaza.action.firmware.DeviceNameUtils;
import com.galsaza.action.firmware.FirmwareStatus;
import com.galsaza.action.firmware.FirmwareUpdate;
import com.galsaza.action.firmware.FirmwareUpdater;
import com.galsaza.action.firmware.UpgradeListener;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.DlnaService;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.statistics.StatisticsReporter;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog3;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.AppConfig;
import config.ThemeColors;

import java.util.Map;

import org.teleal.cling.model.meta.Device;

public class DeviceUpgradeActivity extends Activity {
    /**
     * Created in initViews but started only once the update stage ends; its running flag is
     * cleared by exitPage, onDestroy, the countdown's onFinish or a successful device-info reply.
     */
    private RebootPollThread rebootPollThread;
    private ProgressWheel progressWheel;
    private TextView downloadText;
    private TextView updateText;
    private TextView rebootText;
    private TextView titleText;
    private TextView hintText;
    private LinearLayout progressLayout;
    private RelativeLayout rootLayout;
    private LinearLayout contextLayout;
    private ConfirmDialog3 confirmDialog;
    /**
     * Set by exitPage and onDestroy; the dialog and loading helpers check it so nothing new is
     * shown after the page starts closing.
     */
    private boolean finishing;
    private ImageView downloadIcon;
    private ImageView updateIcon;
    private ImageView rebootIcon;
    /**
     * Tinted variants built in applyThemeColors, three for each stage icon; the icons start with
     * the rim variant, and the reboot icon switches to its accent variant when the wheel
     * completes.
     */
    private Drawable downloadIconAccent;
    private Drawable updateIconAccent;
    private Drawable rebootIconAccent;
    private Drawable downloadIconText;
    private Drawable updateIconText;
    private Drawable rebootIconText;
    private TextView downloadPercentText;
    private TextView updatePercentText;
    private TextView rebootPercentText;
    private Button backButton;
    private Drawable downloadIconRim;
    private Drawable updateIconRim;
    private Drawable rebootIconRim;
    private ImageView backgroundImage;
    private Resources resources;
    /**
     * Target versions start as empty strings so the version text and the post-reboot write-back
     * still have a string when no upgrade target is found.
     */
    private String destVersion = "";
    private String destMcuVersion = "";
    private String deviceName = "";
    private String deviceUuid = "";
    private RebootCountdownTimer rebootCountdown;
    private FailureTimeoutTimer failureTimer;
    private Button finishButton;
    private TextView versionText;
    private ProgressBar downloadBar;
    private ProgressBar updateBar;
    private ProgressBar rebootBar;
    private String fromSource;
    /**
     * Set in initViews from the device status: 1 for new firmware only, 2 for MCU only, 3 for
     * both, 4 for a backup build, and 0 when none of these apply.
     */
    private int upgradeStage = 0;
    private String release = "";
    /**
     * Most recent status passed to onStatus.
     */
    FirmwareStatus lastStatus;

    /**
     * Becomes true the first time the update stage reaches 95 or completes; it guards the one-time
     * start of the reboot poll and countdown, stops the failure timer from reporting, and pins the
     * wheel at 66 for the update stage.
     */
    private boolean upgradeDone = false;
    /**
     * Set when the device answers after reboot or the countdown ends; once set, postRebootProgress
     * stops moving the reboot bar.
     */
    private boolean rebootDone;
    /**
     * Bytes covered by the check phase during download, kept so the write stage can add only the
     * download bytes beyond them.
     */
    private long downloadedBytes = 0L;
    /**
     * Simulated download percent for the path without real percentages; it grows by 2 per
     * onDownloading call.
     */
    private float fakeProgress = 0.0F;
    /**
     * Created on the thread that constructs the activity, so its messages and posted Runnables run
     * on that thread's looper. handleMessage reads msg.what as a wheel percent and advances the
     * wheel by 1 every 350 ms until it reaches 100. For example, a wheel at 90 receives 91, then
     * 92, and so on up to 100, which takes about 3.5 seconds before the success dialog appears.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (DeviceUpgradeActivity.this != null) {
                final int progress = msg.what;
                progressWheel.setProgressStardard(progress);
                progressWheel.setText(progress + "%");

                // The reboot bar and its label follow the same percent as the wheel during this
                // final run.
                rebootPercentText.setText(progress + "%");
                if (rebootBar != null) {
                    rebootBar.setProgress(progress);
                }

                // The next step is computed from the wheel's own current value rather than from
                // msg.what, so the run continues from wherever the wheel actually stands.
                if (progressWheel.currentProgress() < 100) {
                    AppLog.d("FIRMWARE-UPDATE", "reboot progress: " + progress);
                    sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);
                } else {
                    // At the end the reboot icon turns accent, its percent label is cleared, and
                    // showSuccessMessage records the success that exitPage later reports.
                    progressWheel.setProgressStardard(100);
                    rebootIcon.setImageDrawable(rebootIconAccent);
                    rebootPercentText.setText("");
                    showSuccessMessage(SkinHelper.lookupString("devicelist_Update_successful"));
                }
            }
        }
    };
    private boolean showingProgress = false;
    /**
     * Set by showSuccessMessage before its dialog is posted; exitPage reports it as 1 or 0 with
     * the OTA statistics.
     */
    private boolean completionShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_upgrade_pure);
        // The "FROM" extra is read here; the value "EZLINK" makes exitPage open
        // LinkDeviceAddActivity on the way out.
        this.fromSource = this.getIntent().getStringExtra("FROM");
        // initialize variables and view references
        initViews();
        // bindListeners and applyTheme use view fields assigned in initViews, so they must run
        // after it.
        bindListeners();
        applyTheme();
        ActivityStack.getInstance().addActivity(this);
        // Marks the start time that the reportOta call in exitPage closes.
        StatisticsReporter.getInstance().markStart();
    }

    /**
     * Shared teardown for the back button and every dialog confirm. It stops timers, the poll loop
     * and the pending wheel messages, clears the global update flags, optionally navigates back to
     * the device-add flow, unregisters the activity and reports the result.
     */
    private void exitPage() {
        finishing = true;
        WAApplication.multicastSuppressed = false;
        if (rebootCountdown != null) {
            rebootCountdown.cancel();
        }
        if (failureTimer != null) {
            failureTimer.cancel();
        }
        // The loop only sees this flag at its next check, so the thread can still finish a sleep
        // or one more request before it exits.
        rebootPollThread.running = false;
        // Static flags that other code can read; clearing them shows that no update is in progress
        // any more.
        FirmwareUpdate.enabled = false;
        FirmwareUpdateState.updating = false;
        // Removes pending messages whose what is 0 or 100. The field is then nulled, so the
        // posting helpers skip their UI work from here on because each one checks the handler
        // first.
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
            progressHandler.removeMessages(100);
            progressHandler = null;
        }
        if ((fromSource != null) && fromSource.equals("EZLINK")) {
            Intent intent = new Intent(DeviceUpgradeActivity.this, LinkDeviceAddActivity.class);
            intent.putExtra("LinkLoader", "spotify ready to use");
            startActivity(intent);
        }
        ActivityStack.getInstance().removeActivity(this);
        // Reports 1 only if the success dialog path was reached, whether or not the dialog was
        // actually shown.
        StatisticsReporter.getInstance().reportOta(deviceUuid, destVersion, completionShown ? 1 : 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on while the page is visible, because the download, write and up to 130
        // second reboot window can run long.
        if (getWindow() != null)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats the exitPage teardown for system-driven destruction, without the navigation or
        // the statistics report.
        finishing = true;
        WAApplication.multicastSuppressed = false;
        if (rebootCountdown != null) {
            rebootCountdown.cancel();
        }
        if (failureTimer != null) {
            failureTimer.cancel();
        }
        rebootPollThread.running = false;
        FirmwareUpdate.enabled = false;
        FirmwareUpdateState.updating = false;
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
            progressHandler.removeMessages(100);
            progressHandler = null;
        }
        super.onDestroy();
    }

    /**
     * initViews
     *
     * @Description: initialize variables and view references
     */
    public void initViews() {

        // Assigned before tintProgressBars runs later in this method, which reads colors from it.
        resources = WAApplication.instance.getResources();
        // A 130 second window with one tick per second; postRebootProgress divides by the same 130
        // to turn the remaining seconds into a percent.
        rebootCountdown = new RebootCountdownTimer(130000, 1000);   // 130 seconds
        // The 30 second timeout is restarted by every update-stage report below 95, so it only
        // fires after 30 seconds with no such report.
        failureTimer = new FailureTimeoutTimer(30000, 1000);  // 30 seconds
        // Created here but started only at the end of the update stage.
        rebootPollThread = new RebootPollThread();


        titleText = (TextView) findViewById(R.id.vtxt1);
        FontManager.setTextWithStyle(titleText, SkinHelper.lookupString("adddevice_Software_update"), 1);

        backButton = (Button) findViewById(R.id.btn_back);

        rootLayout = (RelativeLayout) findViewById(R.id.vlayout1);
        contextLayout = (LinearLayout) findViewById(R.id.context);
        backgroundImage = (ImageView) findViewById(R.id.vbg);

        hintText = (TextView) findViewById(R.id.hint);
        versionText = (TextView) findViewById(R.id.tv_update_version);

        progressWheel = (ProgressWheel) findViewById(R.id.id_progresswheel);
        progressLayout = (LinearLayout) findViewById(R.id.vlayout4_1);
        this.downloadText = (TextView) findViewById(R.id.id_txt_download);
        this.updateText = (TextView) findViewById(R.id.id_txt_update);
        this.rebootText = (TextView) findViewById(R.id.id_txt_reboot);
        this.downloadIcon = (ImageView) findViewById(R.id.id_img_download);
        this.updateIcon = (ImageView) findViewById(R.id.id_img_update);
        this.rebootIcon = (ImageView) findViewById(R.id.id_img_reboot);

        this.downloadPercentText = (TextView) findViewById(R.id.id_txt_download_precent);
        this.updatePercentText = (TextView) findViewById(R.id.id_txt_update_precent);
        this.rebootPercentText = (TextView) findViewById(R.id.id_txt_reboot_precent);

        this.downloadBar = (ProgressBar) findViewById(R.id.pg_download);
        this.updateBar = (ProgressBar) findViewById(R.id.pg_update);
        this.rebootBar = (ProgressBar) findViewById(R.id.pg_reboot);
        // Must follow the three findViewById calls for the bars, because tintProgressBars replaces
        // their drawables.
        this.tintProgressBars();
        this.finishButton = (Button) findViewById(R.id.id_btn_finish);

        // One dialog instance is reused by every message path; because it is not cancelable, only
        // its button can close it.
        confirmDialog = new ConfirmDialog3(this);
        confirmDialog.setCancelable(false);
        confirmDialog.initLayout();
        confirmDialog.setMessageText("");

        this.downloadText.setText(SkinHelper.lookupString("devicelist_Download"));
        this.updateText.setText(SkinHelper.lookupString("devicelist_Update"));
        this.rebootText.setText(SkinHelper.lookupString("adddevice_Speaker_restart"));
        this.finishButton.setText(SkinHelper.lookupString("devicelist_Finished"));

        // device being upgraded
        DeviceItem devitem = WAApplication.instance.tempDevice;

        if (devitem != null && devitem.devStatus != null) {
            this.release = devitem.devStatus.release;
        }

        // will upgrade firmware and MCU.
        if (devitem != null && devitem.devStatus != null) {

            // Raised before the update starts; the backup-build case lowers it again, and exitPage
            // and onDestroy clear it.
            FirmwareUpdate.enabled = true;

            // Later checks override earlier ones. For example, a device with a new firmware
            // version and mcu_ver_new "1.2" goes through stage 1, then 2, and ends at 3 with both
            // targets set. An mcu_ver_new that starts with "0" is treated as having no MCU target.
            if (devitem.devStatus.hasNewVersion()) {
                upgradeStage = 1;
                destVersion = devitem.devStatus.NewVer;
            }

            if (!devitem.devStatus.mcu_ver_new.startsWith("0")) {
                upgradeStage = 2;
                destMcuVersion = devitem.devStatus.mcu_ver_new;
            }

            if (devitem.devStatus.hasNewVersion() && !devitem.devStatus.mcu_ver_new.startsWith("0")) {
                upgradeStage = 3;
                destVersion = devitem.devStatus.NewVer;
                destMcuVersion = devitem.devStatus.mcu_ver_new;
            }
            // A "backup" build forces stage 4 and clears the enabled flag, although startUpdate
            // below is still called.
            if (devitem.devStatus.build.equals("backup")) {
                upgradeStage = 4;
                FirmwareUpdate.enabled = false;
            }
            deviceUuid = devitem.uuid;
            deviceName = devitem.Name;
            // The name falls back from Name to ssidName, and a whitespace-only ssidName becomes
            // "". Name, and ssidName when it is used, must be non-null for trim to work.
            if (deviceName.trim().length() == 0) {
                deviceName = devitem.ssidName;
                if (deviceName.trim().length() == 0) {
                    deviceName = "";
                }
            }

            AppLog.d("FIRMWARE-UPDATE", "destVersion , destMcu: " + destVersion + ", " + destMcuVersion);

            // reset the progress wheel
            if (showingProgress) {
                setWheelStage(0, 0);
            }

            // The wait overlay stays up until a listener callback hides it with
            // showLoading(false).
            showLoading(true);
            // Results arrive through upgradeListener; the helpers it calls switch to the UI thread
            // through runOnUiThread or progressHandler.
            FirmwareUpdate.startUpdate(devitem, upgradeListener);
        } else {
            // With no device or no status, nothing is started, and the dialog's confirm button
            // leads straight to exitPage.
            showLoading(false);
            deviceName = "";
            showMessage(SkinHelper.lookupString("devicelist_Device_aren_t_online"));
        }

        String important = SkinHelper.lookupString("adddevice_IMPORTANT");
        // The looked-up "IMPORTANT" string is passed as the span target inside the longer hint
        // text.
        FontManager.setTextWithSpans(hintText, SkinHelper.lookupString("adddevice_IMPORTANT__Do_not_disconnect_speaker_from_power_during_update_"), new String[]{important});
        // When only the MCU is upgraded, destVersion is still "", so the normalized empty string
        // is what gets formatted into the version line.
        String versionMessage = String.format(SkinHelper.lookupString("adddevice_Updating_to_version___"), DeviceNameUtils.normalizeName(destVersion));
        FontManager.setTextWithSpans(versionText, versionMessage, new String[]{DeviceNameUtils.normalizeName(destVersion)});
    }

    /**
     * Builds the dialog title. If the speaker name is blank it uses ssidName; otherwise it uses
     * the name stored in FragMenuContentRT.deviceNames under the device uuid, falling back to the
     * speaker name. It returns "" when there is no device.
     */
    private String getDeviceDisplayName() {
        DeviceItem opedDevice = WAApplication.instance.tempDevice;
        String devName = "";

        if (opedDevice != null) {
            String speakerName = opedDevice.getSpeakerName();
            if (StringUtils.isBlank(speakerName)) {
                devName = opedDevice.ssidName;
            } else {
                devName = FragMenuContentRT.deviceNames.get(opedDevice.uuid);
                if (StringUtils.isBlank(devName)) {
                    devName = speakerName;
                }
            }
        }
        return devName;
    }

    /**
     * Safe to call from any listener thread because the work runs through runOnUiThread. While a
     * dialog is already showing, later messages are dropped, so the first result wins. Confirm
     * closes the page; cancel only dismisses.
     */
    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((message != null) && (confirmDialog != null) && !confirmDialog.isShowing() && !finishing) {
                    confirmDialog.setContent(getDeviceDisplayName(), message);
                    confirmDialog.setConfirmText(SkinHelper.lookupString("devicelist_Confirm"));
                    confirmDialog.setSingleButton();
                    confirmDialog.setOnButtonClickListener(new ConfirmDialog3.ConfirmListener() {

                        @Override
                        public void onConfirm(Dialog dialog) {
                            dialog.dismiss();
                            exitPage();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
            }
        });

    }

    /**
     * Same dialog setup as showMessage but with an explicit title. It does not switch threads, so
     * it relies on being called on the UI thread.
     */
    private void showAlert(final String alertTitle, final String alertMsg) {
        if ((alertMsg != null) && (confirmDialog != null) && !confirmDialog.isShowing() && !finishing) {
            confirmDialog.setContent(alertTitle, alertMsg);
            confirmDialog.setConfirmText(SkinHelper.lookupString("devicelist_Confirm"));
            confirmDialog.setSingleButton();
            confirmDialog.setOnButtonClickListener(new ConfirmDialog3.ConfirmListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    exitPage();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }

    private void showSuccessMessage(final String message) {
        // Set before the UI check, so the success is counted even when the dialog is not shown
        // because another dialog is open or the page is finishing.
        completionShown = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((message != null) && (confirmDialog != null) && !confirmDialog.isShowing() && !finishing) {
                    confirmDialog.setContent(getDeviceDisplayName(), message);
                    confirmDialog.setConfirmText(SkinHelper.lookupString("devicelist_Confirm"));
                    confirmDialog.setSingleButton();
                    confirmDialog.setOnButtonClickListener(new ConfirmDialog3.ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            dialog.dismiss();
                            exitPage();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
            }
        });
    }

    /**
     * Hides or shows the application-wide wait overlay on the UI thread, and does nothing once the
     * page is finishing.
     */
    private void showLoading(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!finishing) {
                    if (flag) {
                        WAApplication.instance.showLoading(DeviceUpgradeActivity.this, true, SkinHelper.lookupString("devicelist_Please_wait"));
                    } else {
                        WAApplication.instance.showLoading(DeviceUpgradeActivity.this, false, null);
                    }
                }
            }
        });
    }

    /**
     * Drops the device from the service manager and DeviceRegistry and refreshes the list. After a
     * reboot the device therefore has to be rediscovered, which is what RebootPollThread waits
     * for.
     */
    private void removeCurrentDevice() {
        DeviceItem currentDevice = WAApplication.instance.tempDevice;
        if (currentDevice != null) {
            String deviceUUID = currentDevice.uuid;
            WAApplication.serviceManager.removeDeviceByUuid(deviceUUID);
            DeviceRegistry.getInstance().removeDevice(deviceUUID);
            RightFragObservable.getInstance().refresh();
        }
    }

    /**
     * Callbacks from FirmwareUpdate.startUpdate; onStatus carries the download and write progress,
     * and onCompleted starts the reboot phase.
     */
    final UpgradeListener upgradeListener = new UpgradeListener() {
        @Override
        public void onStart() {
            AppLog.d("FIRMWARE-UPDATE", "upcmd onstart");
        }

        @Override
        public void onFailure() {
            AppLog.d("FIRMWARE-UPDATE", "upcmd start failed");
            showLoading(false);
            String message = SkinHelper.lookupString("devicelist_Please_make_sure_you_are_connected_to_the_internet");
            showMessage(message);
        }

        @Override
        public void onTimeout() {
            AppLog.d("FIRMWARE-UPDATE", "update onTimeout");
            showLoading(false);
            String message = SkinHelper.lookupString("devicelist_Upgrade_failed");
            showMessage(message);
        }

        @Override
        public void onUnknownCommand() {
            final DeviceItem devItem = WAApplication.instance.tempDevice;
            if (devItem != null) {
                deviceUuid = devItem.uuid;
                deviceName = devItem.Name;
                if (deviceName.trim().length() == 0) {
                    deviceName = devItem.ssidName;
                    if (deviceName.trim().length() == 0) {
                        deviceName = "";
                    }
                }

                FirmwareUpdater.upgrade(devItem, noCommandListener);
            } else {
                showLoading(false);

                deviceName = "";
                String strMsg = SkinHelper.lookupString("devicelist_Device_aren_t_online");
                String devTitle = SkinHelper.lookupString("adddevice_Wi_Fi_connection_lost");
                String devMsg = SkinHelper.lookupString("adddevice_Please_check_your_network_connection_and_try_again_later_");

                showAlert(devTitle, devMsg);
            }
        }

        // progress reports from the device
        @Override
        public void onStatus(FirmwareStatus status, String errorInfo) {

            lastStatus = status;

            if (status.status == 0) {
                AppLog.d("FIRMWARE-UPDATE", "upcmd unknown");
            } else if (status.status == 8) {
                AppLog.d("FIRMWARE-UPDATE", "MV_UP_STATUS_NOT_IN_OTA");
            } else if (status.status == 1) {
                if (status.progress <= 0) {
                    AppLog.d("FIRMWARE-UPDATE", "upcmd download start");
                }
                showLoading(false);
                // Bytes of the check phase. For example, checkSize 2,000,000 at progress 40 gives
                // 800,000.
                downloadedBytes = (long) ((status.checkSize * status.progress * 1.0 / 100));
                String title = "(" + SkinHelper.lookupString("devicelist_Downloading____")
                        + ")";
                // Percent of the total covered by downloaded bytes plus the check share. For
                // example, downloadedSize 1,000,000, checkSize 2,000,000, progress 50 and
                // totalSize 8,000,000 give 2,000,000 / 8,000,000, which is 25.
                int percent = (int) (((int) (status.downloadedSize + status.checkSize * status.progress * 1.0 / 100)) * 1.0 / status.totalSize * 100);
                AppLog.d("FIRMWARE-UPDATE", "download percent:" + percent + " status.percent:" + status.progress);
                // AppConfig.usePercentFromDevice chooses between the device's own percent and the
                // computed one.
                updateDownload(AppConfig.usePercentFromDevice ? status.progress : percent, title);
            } else if (status.status == 2) {
                AppLog.d("FIRMWARE-UPDATE", "upcmd download failed");
                String title = SkinHelper.lookupString("devicelist_Download_failed");
                showLoading(false);
                // Every failure path removes the device, so it has to be rediscovered before it
                // shows in the list again.
                removeCurrentDevice();

                showMessage(title);
            } else if (status.status == 3) {
                if (status.writeSize <= 0) {
                    AppLog.d("FIRMWARE-UPDATE", "upcmd write start");
                }

                showLoading(false);
                String title = "(" + SkinHelper.lookupString("devicelist_Upgrade")
                        + ")";
                // Download bytes beyond the recorded check bytes are counted toward the write
                // percent; the extra is clamped to 0 when negative or when no check bytes were
                // recorded.
                long regress = status.downloadedSize - downloadedBytes;
                if ((regress) <= 0) {
                    regress = 0;
                }
                if (downloadedBytes == 0) {
                    regress = 0;
                }

                // For example, totalSize 8,000,000, writeSize 2,000,000, downloadedSize 1,000,000
                // and downloadedBytes 800,000 give an extra of 200,000 and a percent of 2,200,000
                // * 100 / 8,000,000 = 27.5, truncated to 27.
                int percent = (int) (((status.writeSize + regress) * 100 * 1.0 / status.totalSize));
                AppLog.d("FIRMWARE-UPDATE", "upgrade percent:" + percent + " status.percent:" + status.progress);
                updateUpgrade(AppConfig.usePercentFromDevice ? status.progress : percent, title);
            } else if (status.status == 4) {
                AppLog.d("FIRMWARE-UPDATE", "upcmd write finish");
                showLoading(false);

            } else if (status.status == 5) {
                AppLog.d("FIRMWARE-UPDATE", "upcmd write failed");
                showLoading(false);
                String title = SkinHelper.lookupString("devicelist_Upgrade_failed");
                removeCurrentDevice();
                showMessage(title);
            } else if (status.status == 6) {
                AppLog.d("FIRMWARE-UPDATE", "upcmd complete");
                showLoading(false);
                String titlePercent = "(" + SkinHelper.lookupString("content_Success") + ")";
                // Passing 100 makes postUpgradeProgress start the reboot poll and countdown if
                // they have not started yet.
                updateUpgrade(100, titlePercent);
                removeCurrentDevice();

                // The "complete" status ends with a plain message dialog; the reboot phase runs
                // only if postUpgradeProgress started it.
                showMessage(titlePercent);
            }
        }

        @Override
        public void onError(FirmwareStatus status, String errorInfo) {
            AppLog.d("FIRMWARE-UPDATE", "upcmd onupdatefailed");
            showLoading(false);
            String title = SkinHelper.lookupString("devicelist_Upgrade_failed");
            removeCurrentDevice();
            showMessage(title);
        }

        @Override
        public void onCompleted() {
            AppLog.d("FIRMWARE-UPDATE", "upcmd onCompleted");
            showLoading(false);
            String titlePercent = "(" + SkinHelper.lookupString("content_Success") + ")";
            // updateUpgrade(100) already starts the reboot poll and sets upgradeDone, so the guard
            // below keeps the thread from being started a second time.
            updateUpgrade(100, titlePercent);
            removeCurrentDevice();
            if (!upgradeDone) {
                rebootPollThread.start();
                if (rebootCountdown != null) {
                    rebootCountdown.start();
                }
                upgradeDone = true;
            }
        }
    };

    /**
     * Callbacks from FirmwareUpdater.upgrade, the fallback path used when the device rejects the
     * update command.
     */
    final FirmwareUpdater.UpdateCallback noCommandListener = new FirmwareUpdater.UpdateCallback() {

        @Override
        public void onStart() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd onStart");
            onPending();
        }

        @Override
        public void onStartFailed() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd onStartFailed");
            showLoading(false);
            // A failed start is handled like a stalled download: the device is removed and a
            // download failure is shown.
            onStalled();
        }

        @Override
        public void onAbortUpgrade() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd onAbortUprade");
            showLoading(false);

            String title = SkinHelper.lookupString("devicelist_Upgrade_failed");
            showMessage(title);

        }

        @Override
        public void onPollStart() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd onPercentStart");
            showLoading(false);
            String titlePercent = "(" + SkinHelper.lookupString("devicelist_Upgrade") + ")";
            // Percent 0 leaves the update bar unchanged but lifts the wheel to 33 and restarts the
            // 30 second failure timer.
            updateUpgrade(0, titlePercent);
        }

        @Override
        public void onPercent(int percent) {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd onPercent " + percent);
            showLoading(false);
            // 100 means success and -100 means download failure; any other value is an
            // update-stage percent.
            if (percent == 100) {
                String titlePercent = "(" + SkinHelper.lookupString("content_Success") + ")";
                updateUpgrade(100, titlePercent);
                removeCurrentDevice();
                // As in onCompleted, updateUpgrade(100) has normally set upgradeDone already, so
                // this block is skipped.
                if (!upgradeDone) {
                    rebootPollThread.start();
                    if (rebootCountdown != null) {
                        rebootCountdown.start();
                    }
                    upgradeDone = true;
                }
            } else if (percent == -100) {
                String title = SkinHelper.lookupString("devicelist_Download_failed");
                removeCurrentDevice();
                showMessage(title);
            } else {
                String titlePercent = "(" + SkinHelper.lookupString("devicelist_Upgrade") + ")";
                updateUpgrade(percent, titlePercent);
            }
        }

        @Override
        public void onPercentFailed() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd onPercentFailed");
            showLoading(false);
            String title = SkinHelper.lookupString("devicelist_Upgrade_failed");
            showMessage(title);
        }

        @Override
        public void onPending() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd on10");
        }

        @Override
        public void onWaiting() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd on20");
            showLoading(false);
            // The device reports there is nothing to install, so the current version is shown as
            // up to date.
            String title = SkinHelper.lookupString("devicelist_Current_version_is_up_to_date");
            showMessage(title);
        }

        @Override
        public void onStalled() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd on22");
            showLoading(false);
            String title = SkinHelper.lookupString("devicelist_Download_failed");
            removeCurrentDevice();
            showMessage(title);

        }

        @Override
        public void onDownloading() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd on25");
            showLoading(false);
            String title = "(" + SkinHelper.lookupString("devicelist_Downloading____")
                    + ")";

            // no real percentage is reported here, so advance a simulated one capped at 80
            fakeProgress += 2;
            // For example, after 40 calls the value is 80 and stays there; only onRebooting or
            // onVerifying push the download bar to 100.
            if (fakeProgress > 80) {
                fakeProgress = 80;
            }
            int percent = (int) (fakeProgress);
            updateDownload(percent, title);
        }

        @Override
        public void onWriting() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd on31");
            showLoading(false);
            // In this path a write report is treated as a failed upgrade, and the device is
            // removed because it will restart.
            String title = SkinHelper.lookupString("devicelist_Upgrade_failed__device_will_restart");
            removeCurrentDevice();
            showMessage(title);
        }

        @Override
        public void onRebooting() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd on32");
            showLoading(false);
            String title = "(" + SkinHelper.lookupString("devicelist_Downloading____")
                    + ")";
            // Completes the download bar and places the wheel at 33.
            updateDownload(100, title);
        }


        @Override
        public void onVerifying() {
            AppLog.d("FIRMWARE-UPDATE", "upnocmd on40");
            showLoading(false);
            String titlePercent = "(" + SkinHelper.lookupString("content_Success") + ")";
            // Also completes the download stage; the title is the success string.
            updateDownload(100, titlePercent);
        }

    };

    /**
     * The wheel only moves forward: a value is applied only if it is above 0, at least the current
     * progress and at most 100. For example, with the wheel at 40, a request for 30 is ignored.
     */
    private void setWheelProgress(final int progress) {
        if (progressHandler != null) {
            if (this != null) {
                progressHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (progress > 0
                                && progressWheel.currentProgress() <= progress
                                && progress <= 100) {
                            progressWheel.setProgressStardard(progress);
                            progressWheel.setText(progress + "%");
                        }
                    }
                });
            }
        }
    }

    /**
     * j picks the label and, for 1 and 2, a fixed value of 33 or 66; for 3 and 0 the value i is
     * used. The same forward-only rule as setWheelProgress applies.
     */
    private void setWheelStage(final int i, final int j) {
        if (progressHandler != null) {
            if (this != null) {
                if ((progressWheel != null)) {
                    progressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String title = "";
                            int progress = i;
                            if (j == 1) {
                                title = SkinHelper.lookupString("devicelist_Download");
                                progress = 33;
                            } else if (j == 2) {
                                title = SkinHelper.lookupString("devicelist_Update");
                                progress = 66;
                            } else if (j == 3) {
                                title = SkinHelper.lookupString("devicelist_Device_Reboot");
                            } else if (j == 0) {
                                title = "";
                            }


                            progressWheel.setText(title);
                            if (progress > 0
                                    && progressWheel.currentProgress() <= progress
                                    && progress <= 100) {
                                progressWheel.setProgressStardard(progress);
                            }
                        }
                    });
                }
            }
        }
    }

    private void updateDownload(int percent, String title) {
        postDownloadProgress(percent, title);
    }

    private void postDownloadProgress(final int i, final String title) {
        if (progressHandler != null) {
            if (this != null) {

                progressHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Read before the bar is updated, so the wheel mapping below sees the
                        // value from the previous report.
                        int progressBefore = downloadBar.getProgress();
                        // The download bar never moves backward and ignores values outside 1 to
                        // 100.
                        if (i > 0
                                && progressBefore <= i
                                && i <= 100) {
                            downloadBar.setProgress(i);
                            downloadPercentText.setText(i + "%");
                        }


                        // the download stage fills the first third of the wheel
                        int progress = progressBefore >= 100 ? 33 : (i >= 100 ? 33 : (i / 3));
                        // For example, i = 45 with the bar below 100 gives a wheel value of 15;
                        // once either the earlier value or i reaches 100, the wheel is set to 33.
                        setWheelProgress(progress);
                    }
                });
            }
        }
    }

    private void updateUpgrade(int percent, String title) {
        postUpgradeProgress(percent, title);
    }

    /**
     * The timer logic runs at once on the calling thread; the bar and wheel updates are posted to
     * progressHandler.
     */
    private void postUpgradeProgress(final int i, final String title) {
        if (this != null) {
            // Below 95, each report restarts the 30 second failure timer. The first report at 95
            // or more starts the reboot poll and countdown, stops the failure timer and sets
            // upgradeDone.
            if (i < 95 && failureTimer != null) {
                failureTimer.cancel();
                failureTimer.start();
            } else if (i >= 95 && (!upgradeDone)) {
                rebootPollThread.start();
                if (rebootCountdown != null) {
                    rebootCountdown.start();
                }
                if (failureTimer != null) {
                    failureTimer.cancel();
                }
                upgradeDone = true;
            }
            if (progressHandler != null) {
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reaching the update stage implies the download finished, so the download
                        // bar is forced to 100.
                        downloadBar.setProgress(100);
                        downloadPercentText.setText(100 + "%");

                        int progressBefore = updateBar.getProgress();

                        // The update bar only moves forward and ignores values outside 1 to 100.
                        if (i > 0
                                && progressBefore <= i
                                && i <= 100) {
                            updateBar.setProgress(i);
                            updatePercentText.setText(i + "%");

                            // the update stage fills the second third of the wheel
                            int progress = i < 100 && !upgradeDone ? (i / 3 + 33) : 66;
                            // upgradeDone is read when this Runnable runs. For example, i = 60
                            // gives 60 / 3 + 33 = 53, while i = 96 has already set upgradeDone, so
                            // the wheel goes to 66.
                            setWheelProgress(progress);
                        } else if (i == 0 && progressBefore < 33) {
                            // Compares the update bar's value with 33; a percent of 0 only lifts
                            // the wheel to the start of the update third.
                            setWheelProgress(33);
                        }
                    }
                });
            }
        }
    }

    private void updateReboot(final int percent) {
        postRebootProgress(percent);
    }

    /**
     * percent holds the seconds remaining in the reboot window, not a percentage; both earlier
     * bars are forced to 100 first.
     */
    private void postRebootProgress(final int percent) {
        if (progressHandler != null) {
            if (this != null) {
                progressHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        downloadBar.setProgress(100);
                        downloadPercentText.setText(100 + "%");

                        updateBar.setProgress(100);
                        updatePercentText.setText(100 + "%");
                        if (!rebootDone) {

                            // elapsed share of the 130 second reboot window
                            int remainTime = Math.round(100.0F * (130 - percent) / 130.0F);

                            // The reboot bar is set directly, so it can move backward, while the
                            // wheel stays forward-only through setWheelProgress.
                            rebootBar.setProgress(remainTime);
                            rebootPercentText.setText(remainTime + "%");

                            int progress = remainTime == 0?66:(remainTime / 3 +66);
                            setWheelProgress(progress);
                        }
                    }
                });
            }
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes HOME key events that reach the activity and passes every other key on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Returning false for every key skips Activity's default onKeyDown, which is where the
            // back key is normally tracked so it can end the activity; the on-screen back button
            // is the way out.
            return false;
    }


    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves the page at any stage, running the full exitPage teardown.
                exitPage();
            }
        });
    }

    public void applyTheme() {
        progressLayout.setVisibility(View.VISIBLE);
        // A maximum of 100 lets the percents computed elsewhere go straight onto the wheel.
        progressWheel.setMaxProgressStandard(100);
        titleText.setText(SkinHelper.lookupString("devicelist_Device_update").toUpperCase());

        applyThemeColors();

        // Text
        hintText.setTextColor(ThemeColors.textColor);
        // These run after applyThemeColors and override the accent colors it set on the hint, the
        // percent labels and the stage labels.
        downloadPercentText.setTextColor(ThemeColors.textColor);
        updatePercentText.setTextColor(ThemeColors.textColor);
        rebootPercentText.setTextColor(ThemeColors.textColor);

        downloadText.setTextColor(ThemeColors.textColor);
        updateText.setTextColor(ThemeColors.textColor);
        rebootText.setTextColor(ThemeColors.textColor);

         }

    /**
     * Tints each of the three stage icons in the rim, text and accent colors, picks either a solid
     * or an image background from AppConfig.solidBackground, and styles the wheel. Each icon
     * starts with its rim variant.
     */
    private void applyThemeColors() {

        Drawable deviceUpdateprocess002_rim = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_002);
        Drawable deviceUpdateprocess005_rim = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_005);
        Drawable deviceUpdateprocess008_rim = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_008);
        Drawable updateprocess001AN = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_001_an);

        int rimC = ThemeColors.rimColor;

        int textC = ThemeColors.textColor;

        int prgrsC = ThemeColors.accentColor;

        SkinHelper.tintDrawable(WAApplication.instance, updateprocess001AN, ThemeColors.accentColor);

        if (deviceUpdateprocess002_rim != null) {
            downloadIconRim = SkinHelper.tintDrawable(WAApplication.instance, deviceUpdateprocess002_rim, rimC);
            downloadIconText = SkinHelper.tintDrawable(WAApplication.instance, deviceUpdateprocess002_rim, textC);
            downloadIconAccent = SkinHelper.tintDrawable(WAApplication.instance, deviceUpdateprocess002_rim, prgrsC);
        }
        if (deviceUpdateprocess005_rim != null) {
            updateIconRim = SkinHelper.tintDrawable(WAApplication.instance, deviceUpdateprocess005_rim, rimC);
            updateIconText = SkinHelper.tintDrawable(WAApplication.instance, deviceUpdateprocess005_rim, textC);
            updateIconAccent = SkinHelper.tintDrawable(WAApplication.instance, deviceUpdateprocess005_rim, prgrsC);
        }
        if (deviceUpdateprocess008_rim != null) {
            rebootIconRim = SkinHelper.tintDrawable(WAApplication.instance, deviceUpdateprocess008_rim, rimC);
            rebootIconText = SkinHelper.tintDrawable(WAApplication.instance, deviceUpdateprocess008_rim, textC);
            rebootIconAccent = SkinHelper.tintDrawable(WAApplication.instance, deviceUpdateprocess008_rim, prgrsC);
        }

        Drawable backgroundDrawable;
        if (AppConfig.solidBackground) {
            backgroundDrawable = new ColorDrawable(ThemeColors.contentBackgroundColor);
        } else {
            backgroundDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }

        contextLayout.setBackground(backgroundDrawable);
        rootLayout.setBackgroundColor(ThemeColors.backgroundColor);
        titleText.setTextColor(ThemeColors.titleColor);

        hintText.setTextColor(ThemeColors.accentColor);


        if (backgroundImage != null) {
            backgroundImage.setVisibility(View.GONE);
        }

        // The wheel is drawn without its circle, using the accent color for the bar and the rim
        // color for the track.
        progressWheel.setNotShowCircle(true);

        progressWheel.setBarColor(ThemeColors.accentColor);
        progressWheel.setRimColor(ThemeColors.rimColor);
        progressWheel.setTextColor(ThemeColors.textColor);

        downloadPercentText.setTextColor(ThemeColors.accentColor);
        updatePercentText.setTextColor(ThemeColors.accentColor);
        rebootPercentText.setTextColor(ThemeColors.accentColor);

        downloadText.setTextColor(ThemeColors.accentColor);
        updateText.setTextColor(ThemeColors.accentColor);
        rebootText.setTextColor(ThemeColors.accentColor);

        if (downloadIconRim != null) {
            if (downloadIcon != null)
                downloadIcon.setImageDrawable(downloadIconRim);
        }
        if (updateIconRim != null) {
            if (updateIcon != null)
                updateIcon.setImageDrawable(updateIconRim);
        }
        if (rebootIconRim != null) {
            if (rebootIcon != null)
                rebootIcon.setImageDrawable(rebootIconRim);
        }
    }

    /**
     * Gives each bar a three-layer drawable: background, secondary progress, and the accent color
     * wrapped in a left-gravity ScaleDrawable. ProgressBar sets that layer's level from progress
     * over max, so it is clipped from the left in proportion to progress.
     */
    private void tintProgressBars() {
        int barBg_gray = resources.getColor(R.color.dark_gray);
        int barSecondaryBg_gray = resources.getColor(R.color.dark_gray);
        int barActiveText_white = resources.getColor(R.color.white);

        int colorGray = ThemeColors.textColor;
        int colorBarDarkBG = ThemeColors.textColor;
        int textColor = ThemeColors.accentColor;

        if (downloadBar != null) {
            downloadBar.setMax(100);
            downloadBar.setProgress(0);
            ColorDrawable backgroundDrawable = new ColorDrawable(colorGray);
            ColorDrawable secondaryDrawable = new ColorDrawable(colorBarDarkBG);
            ColorDrawable progressDrawable = new ColorDrawable(textColor);
            // A width scale of 1.0 lets the level shrink the fill across the full width; a height
            // scale of -1 leaves the height unscaled.
            ScaleDrawable scaleDrawable = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1.0f);
            Drawable[] progressLayers = new Drawable[]{backgroundDrawable, secondaryDrawable, scaleDrawable};
            LayerDrawable progressDrawableLayer = new LayerDrawable(progressLayers);
            // The standard ids let ProgressBar find the background, secondary and progress layers
            // in the new drawable.
            progressDrawableLayer.setId(0, android.R.id.background);
            progressDrawableLayer.setId(1, android.R.id.secondaryProgress);
            progressDrawableLayer.setId(2, android.R.id.progress);
            // The old drawable's bounds are copied onto the replacement so it draws at the same
            // size before the next layout.
            Rect bounds = downloadBar.getProgressDrawable().getBounds();
            downloadBar.setProgressDrawable(progressDrawableLayer);
            downloadBar.getProgressDrawable().setBounds(bounds);
        }
        if (updateBar != null) {
            updateBar.setMax(100);
            updateBar.setProgress(0);
            ColorDrawable backgroundDrawable = new ColorDrawable(colorGray);
            ColorDrawable secondaryDrawable = new ColorDrawable(colorBarDarkBG);
            ColorDrawable progressDrawable = new ColorDrawable(textColor);
            ScaleDrawable scaleDrawable = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1.0f);
            Drawable[] progressLayers = new Drawable[]{backgroundDrawable, secondaryDrawable, scaleDrawable};
            LayerDrawable progressDrawableLayer = new LayerDrawable(progressLayers);
            progressDrawableLayer.setId(0, android.R.id.background);
            progressDrawableLayer.setId(1, android.R.id.secondaryProgress);
            progressDrawableLayer.setId(2, android.R.id.progress);
            Rect bounds = updateBar.getProgressDrawable().getBounds();
            updateBar.setProgressDrawable(progressDrawableLayer);
            updateBar.getProgressDrawable().setBounds(bounds);

        }

        if (rebootBar != null) {
            rebootBar.setMax(100);
            rebootBar.setProgress(0);
            ColorDrawable backgroundDrawable = new ColorDrawable(colorGray);
            ColorDrawable secondaryDrawable = new ColorDrawable(colorBarDarkBG);
            ColorDrawable progressDrawable = new ColorDrawable(textColor);
            ScaleDrawable scaleDrawable = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1.0f);
            Drawable[] progressLayers = new Drawable[]{backgroundDrawable, secondaryDrawable, scaleDrawable};
            LayerDrawable progressDrawableLayer = new LayerDrawable(progressLayers);
            progressDrawableLayer.setId(0, android.R.id.background);
            progressDrawableLayer.setId(1, android.R.id.secondaryProgress);
            progressDrawableLayer.setId(2, android.R.id.progress);
            Rect bounds = rebootBar.getProgressDrawable().getBounds();
            rebootBar.setProgressDrawable(progressDrawableLayer);
            rebootBar.getProgressDrawable().setBounds(bounds);
        }
    }

    /**
     * Runs the 130 second reboot window; each tick updates the reboot bar, and the end decides
     * success or failure if RebootPollThread has not already cancelled it.
     */
    class RebootCountdownTimer extends CountDownTimer {

        public RebootCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Stops the poll loop and checks whether the device has reappeared in DeviceRegistry;
            // if it has not, the upgrade is reported as failed.
            rebootDone = true;
            rebootPollThread.running = false;
            DeviceItem matchDevice = DeviceRegistry.getInstance().findDevice(deviceUuid);
            if (matchDevice == null) {
                String strTitle = SkinHelper.lookupString("devicelist_Upgrade_failed");
                showMessage(strTitle);
            } else {
                // device is back: finish the reboot stage of the wheel
                if (progressHandler != null && progressWheel != null) {
                    progressHandler.sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // remaining seconds of the reboot window
            int timeRemaining = (int) (millisUntilFinished / 1000);
            // For example, 64,500 ms left gives 64 seconds, which postRebootProgress turns into
            // round(100 * 66 / 130) = 51.
            updateReboot(timeRemaining);
        }

    }

    /**
     * A 30 second timeout for the update stage; it is restarted by each update report below 95,
     * and its ticks do nothing.
     */
    class FailureTimeoutTimer extends CountDownTimer {
        public FailureTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Stays silent once the reboot phase has started, because upgradeDone is then true.
            if (!upgradeDone) {
                // no progress for a while: upgrade failed, device will restart
                String str = SkinHelper.lookupString("devicelist_Upgrade_failed__device_will_restart");
                showMessage(str);
            }
        }
    }

    class RebootPollThread extends Thread {
        /**
         * Cleared by exitPage, onDestroy, the countdown's onFinish and a successful device-info
         * reply.
         */
        public boolean running = true;

        @Override
        public void run() {
            super.run();
            // Polls once a second until the device is back in DeviceRegistry and
            // the UPnP device list. After each control info request it also sleeps a second, so
            // requests may overlap until onSuccess clears running.
            while (running) {
                DeviceItem matchDevice = DeviceRegistry.getInstance().findDevice(deviceUuid);
                if (matchDevice == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Looks the same uuid up in the model DeviceRegistry, which returns the UPnP
                    // Device needed for the control request.
                    Device dev = com.galsaza.model.DeviceRegistry.getInstance().findDevice(matchDevice.uuid);
                    if (dev == null) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    final DeviceItem devItem = matchDevice;
                    DlnaService.getControlDeviceInfo(dev, new ServiceCallback<Map>() {
                        @Override
                        public void onSuccess(Map deviceInfo) {
                            AppLog.d("FIRMWARE-UPDATE", "isSearching  makeDlnaGetControlDeviceInfo  onSuccess");
                            if (deviceInfo.containsKey("Status")) {
                                // The device's Status JSON replaces the stored status. The
                                // firmware and MCU fields are then set to the upgrade targets, so
                                // the rest of the app shows the new versions.
                                DeviceProperty status = DeviceProperty.withJsonConvert(deviceInfo.get("Status").toString());
                                devItem.devStatus = status;
                            }
                            devItem.devStatus.firmware = destVersion;
                            devItem.devStatus.mcu_ver = destMcuVersion;
                            if (showingProgress) {
                            }

                            AppLog.d("FIRMWARE-UPDATE", "device reboot success.");
                            // rebootDone freezes the reboot bar, running ends the loop, and
                            // cancelling the countdown keeps its onFinish from reporting as well.
                            rebootDone = true;
                            running = false;
                            if (rebootCountdown != null) {
                                rebootCountdown.cancel();
                            }

                            // device answered after reboot: finish the reboot stage of the wheel
                            if (progressHandler != null) {
                                // Starts the handler's step-by-step run from the wheel's current
                                // value to 100, which ends in the success dialog.
                                progressHandler.sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);
                            }
                        }

                        @Override
                        public void onFailure(Throwable context) {
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

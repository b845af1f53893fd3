/*
 * Main tabbed activity with a left page (tab id 0) and a right page (tab id 2). onCreate registers
 * the activity with the album-info and right-fragment observables, pushes it on ActivityStack, and
 * starts a background build of the pinyin cache. onResume may refresh the device list and, once
 * per instance, check the location permission. The back key first pops fragments, then switches to
 * tab 2, and exits the app only on a second press within two seconds. update reacts to album
 * messages by moving to the device list, and to firmware messages by opening the upgrade screen.
 * Static fields isPaused and firmwareUpgradeShown hold state that is visible outside the instance.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.zalsabex.SkinHelper;
import com.galsaza.cache.PinyinCache;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.model.tidal.obervable.LoginStatus;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalObservable;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.LocationPermissionDialog;
import com.galsaza.view.pagesdevconfig.DeviceFabriqUpgradeActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;

import config.ThemeColors;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MusicContentPagersActivity extends DeviceLoserFragmentActivity implements Observer {
    /**
     * Set false in onResume and true in onPause, so other code can tell whether this activity is
     * in the foreground.
     */
    public static boolean isPaused;
    /**
     * Set true before the upgrade screen opens and never cleared in this class, so from here that
     * screen opens at most once.
     */
    public static boolean firmwareUpgradeShown;
    public static Handler handler4 = new Handler() {
	    @Override
	    public void handleMessage(Message message) {
	    }
    };
    /**
     * Passed as the second argument of dispatchVolumeKey.
     */
    public static int pagerLimit = 10;
    /**
     * Per instance, so the location check runs on the first onResume of each activity instance
     * only.
     */
    private boolean permissionChecked = false;
    /**
     * Time in ms of the first back press on the last tab; 0 means no press is waiting for a second
     * one.
     */
    long lastBackPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WAApplication.debugMode = true;
        initBackground();
        ActivityStack.getInstance().push(this);
        // These registrations are what make update receive album and right-fragment messages.
        AlbumInfoObservable.getInstance().addObserver(this);
        RightFragObservable.getInstance().addObserver(this);
        Intent intent = this.getIntent();
        if (intent != null) {
            if (intent.hasExtra("FROM_GBMAIN_MUSIC")) {
                WAApplication.instance.showToast(this, true, intent.getStringExtra("FROM_GBMAIN_MUSIC"));
                WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("content_Please_wait"));
                // The loading dialog from the line above is dismissed after 1000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(MusicContentPagersActivity.this, false, "");
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        LinkDeviceAddActivity.settingStep = false;
        ((WAApplication) this.getApplication()).acquireMulticastLock();
        // 检查是否需要刷新设备数据
        if (WAApplication.needsRefresh) {
            // Moves to the device list tab before the refresh, so the refreshed list is what the
            // user sees.
            showRightPage(true);
            refreshDevicesAfterLaunch();
        }

        if (!permissionChecked) {
            checkLocationPermission();
            // The flag is set after the first check, so later resumes skip it.
            permissionChecked = true;
        }
    }

    private void checkLocationPermission() {
        int hasPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // 未授权，显示定位权限对话框
            LocationPermissionDialog.showLocationDialog(this);
        } else {
            // 已授权，但为了确保对话框被关闭，调用此方法
            LocationPermissionDialog.dismissDialog();
        }
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initVolumeController() {
        FragMenuContentCT.refreshPlayControl(this);
    }

    @Override
    protected void onDestroy() {
        // Destroying this activity closes the services and exits the whole app.
        super.onDestroy();
        AlbumInfoObservable.getInstance().deleteObserver(this);
        WAApplication.instance.closeServices();
        WAApplication.instance.exitApp();
    }

    @Override
    protected int initTabs(List<RUDY_IndicatorFragmentActivity.TabInfo> tabs) {
        // Ids 0 and 2 are the ids that selectTabById uses in this class.
        tabs.add(new RUDY_IndicatorFragmentActivity.TabInfo(0, "left_page", FragMenuContentPureLT.class));
        tabs.add(new RUDY_IndicatorFragmentActivity.TabInfo(2, "right_page", FragMenuContentRT.class));
        return 2;
    }

    public void initBackground() {
        getWindow().getDecorView().setBackgroundColor(ThemeColors.backgroundColor);
        this.loadLocalPhoneMusicCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean passFlag = false;
        boolean consume;
        // Volume keys are handled first; when dispatchVolumeKey consumes the key, the method
        // returns true and skips the back logic.
        consume = this.dispatchVolumeKey(keyCode, pagerLimit, event);
        if (consume) {
            passFlag = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!FragMenuContentCT.panelCollapsed) {
            }
            // Back handling goes in this order: pop one fragment if the back stack has any, else
            // switch to tab id 2 when mCurrentTab is not 1, else apply the double-press exit.
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                passFlag = false;
                this.getSupportFragmentManager().popBackStack();
            } else if (mCurrentTab != 1) {
                passFlag = false;
                this.selectTabById(2);
            } else {
                // 两秒内再次按返回键退出应用
                long lastPressTime = System.currentTimeMillis();
                if (lastPressTime - lastBackPressTime <= 2000) {
                    passFlag = true;
                    lastBackPressTime = 0;
                    WAApplication.instance.closeServices();
                    WAApplication.instance.exitApp();
                } else {
                    lastBackPressTime = lastPressTime;
                    passFlag = true;
                    WAApplication.instance.showToast(this, true, SkinHelper.lookupString("content_Exit_application__please_press_Back_Key_again"));
                }
            }
        } else {
            passFlag = false;
        }

        return passFlag;
    }

    /**
     * The show argument is ignored; each of these selects a fixed tab id.
     */
    public void showLeftPage(boolean show) {
        this.selectTabById(0);
    }

    public void showCenterPage(boolean show) {
        this.selectTabById(1);
    }

    public void showRightPage(boolean show) {
        this.selectTabById(2);
    }

    public void showCtMenu(boolean show) {
        FragMenuContentCT.setSlidingPanelExpanded(this, show);
    }

    @Override
    protected void initContentView() {
        // After the base class builds the content, this falls back to the device list in two
        // cases: no device is selected, or the selected device is not registered and the registry
        // is empty. For example, an unregistered device with 3 registered devices leaves the
        // current tab as it is.
        super.initContentView();
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice == null) {
            showRightPage(true);
        } else {
            boolean deviceExists = DeviceRegistry.getInstance().containsDevice(currentDevice);
            int deviceCount = DeviceRegistry.getInstance().getDeviceCount();

            if (!deviceExists && deviceCount <= 0) {
                showRightPage(true);
            }
        }
    }

    // 进入app后刷新设备列表
    private void refreshDevicesAfterLaunch() {
        // The search runs first; 500 ms later the pending state is reset. clearLoadingFlags must
        // run before deviceCache.clear(), because it walks the cache's keys.
        WAApplication.initialized = true;
        WAApplication app = (WAApplication) this.getApplication();
        if (app.mainService != null) {
            app.mainService.search();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearLoadingFlags();
                WAApplication.initialized = false;
                WAApplication.deviceCache.clear();
                WAApplication.needsRefresh = false;
                RightFragObservable.getInstance().notifyDevicesChanged();
            }
        }, 500);
    }

    private void clearLoadingFlags() {
        // Each cached key is looked up in the registry; keys with no registered device are
        // skipped.
        for (String key : WAApplication.deviceCache.keySet()) {
            DeviceItem item = DeviceRegistry.getInstance().findDevice(key);
            if (item != null) {
                item.needLoading = false;
            }
        }
    }

    public void openDefaultCtMenu() {
        showCtMenu(true);
    }

    public void scheduleLoadTimeout() {
        // Time out
        Timer loadOutTimer = new Timer();
        loadOutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                if (selectedDevice != null && selectedDevice.devInfoExt != null && selectedDevice.devInfoExt.albumInfo != null) {
                    if (!selectedDevice.devInfoExt.albumInfo.getSourceType().contains("TuneIn")) {
                        WAApplication.instance.showToastWithDuration(MusicContentPagersActivity.this, true,
                            SkinHelper.lookupString("playview_Load_fail"), android.view.Gravity.CENTER);
                    }
                }
            }
        }, 8000);
    }

    /**
     * After an iHeartRadio logout: drops the signed-in pages from the back stack and tells the
     * open pages that the account is logged out.
     */
    public void onIHeartRadioLogout() {
        clearBackStack();
        TidalObservable.getInstance().notifyMessage(
                new MessageItem(MessageType.Type_iHeartRadio_Login_Status, new LoginStatus(false, "")));
    }

    // This function clears all the fragments from back stack
    public synchronized void clearBackStack() {
        // synchronized on the activity, so concurrent callers do not interleave their pops.
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            // Pops one entry at a time and synchronously until the stack is empty.
            // popBackStackImmediate can throw, for example IllegalStateException after state is
            // saved, and the break stops it retrying forever.
            while (manager != null && manager.getBackStackEntryCount() > 0) {
                try {
                    manager.popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            // popBackStack is asynchronous, so one inclusive pop of the whole stack is queued.
            while (manager != null && manager.getBackStackEntryCount() > 0) {
                try {
                    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // The break is needed: the queued pop does not lower the count until it runs,
                    // so the loop would otherwise spin.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    private void loadLocalPhoneMusicCache() {
        new Thread() {
            @Override
            public void run() {
                // Extends the cache by the next 300 positions after its current size; for example,
                // size 120 calls buildRange(120, 420). The work runs on a new thread so onCreate
                // does not wait for it.
                int pc = FragNormalLocalPhoneMusicMain.pinyinCache.size();
                Map<String, String> mapPinyin = PinyinCache.buildRange(pc, pc + 300);

                FragNormalLocalPhoneMusicMain.pinyinCache.putAll(mapPinyin);
            }
        }.start();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AlbumInfoMessage) {
            AlbumInfoMessage alMsg = (AlbumInfoMessage) data;
            if (alMsg.getType() == MessageAlbumType.TYPE_SLIDE_TO_DEVICELIST) // 滑动到设备列表
            {
                // Posted so the tab switch runs on the handler's thread, whatever thread sent the
                // notification.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MusicContentPagersActivity.this.selectTabById(2);
                    }
                });

            }

        } else if (data instanceof MessageMenuRightFragObject) {
            MessageMenuRightFragObject tmsg = (MessageMenuRightFragObject) data;
            // Matches the message type by its name, ignoring case.
            if (tmsg.getType().name.equalsIgnoreCase("Update Firmware")) {
                AppLogger.log("got MessageMenuRightFragType.Action_Update_Firmware");
                if (!FirmwareUpdateState.updating && !firmwareUpgradeShown) {
                    // The flag is set before the activity starts, so a repeated firmware message
                    // opens no second upgrade screen.
                    firmwareUpgradeShown = true;
                    if (handler != null) {
                        DeviceItem client = (DeviceItem) tmsg.getMessage();
                        // The device goes to the upgrade screen through the application's
                        // tempDevice field; the intent only carries "from" = "music".
                        WAApplication.instance.tempDevice = client;
                        Intent intent = new Intent(this, DeviceFabriqUpgradeActivity.class);
                        intent.putExtra("from", "music");
                        startActivity(intent);
                    }
                }
            }

        }
    }
}

/*
 * Process-wide Application object: onCreate loads config and fonts, opens the database, starts the
 * UPnP controller, registers broadcast receivers, builds a bitmap LRU cache and starts SDKs,
 * several of them gated by AppConfig flags. Two timers then run side by side: a 3 s poll that
 * tracks foreground state, holds the Wi-Fi multicast lock while in front and releases it in the
 * background, and a 5 s heartbeat that calls mainService.search only while multicastEnabled is
 * set. Static fields such as instance expose the app to other classes, and stateLock guards the
 * multicast state. The toast and loading-dialog helpers share throttle timestamps and one dialog
 * field, and exitApp stops the services and ends the process.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.LruCache;

import com.baidu.duer.smartmate.out.DuerSDK;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.bonjour.config.BonjourConfig;
import com.zentalia.bonjour.log.Logger2;
import com.zentalia.bonjour.model.ServiceInfo;
import com.zentalia.bonjour.socket.BonjourServiceManager;
import com.zentalia.bonjour.socket.DeviceCallback;
import com.zentalia.bonjour.socket.ForegroundMonitor;
import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zalsabex.font.FontConfig;
import com.tencent.ai.tvs.LoginWupManager;
import com.tencent.ai.tvs.env.ELoginEnv;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.RecentItemsHelper;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogInfoManager;
import com.galsaza.action.log.LogUploader;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.quality.QualityPrefs;
import com.galsaza.action.skin.SkinPaths;
import com.galsaza.db.DatabaseHelper;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceRegistry;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.PingServiceConnector;
import com.galsaza.service.UpnpController;
import com.galsaza.service.DlnaRegistryListener;
import com.galsaza.service.online_service.local.LocalOnlineBroadcastReceiver;
import com.galsaza.service.online_service.helper.OnlineServiceHelper;
import com.galsaza.utils.AlarmUtils;
import com.galsaza.utils.AppStateManager;
import com.galsaza.utils.FontUtils;
import com.galsaza.utils.LazyFileCache;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.LoadingDialog3;
import com.galsaza.view.dlg.ToastHelper;
import config.AppConfig;
import config.GlobalConfig;
import config.ThemeColors;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.lanvalia.mediaserver.audio.AudioLibraryUpdater;
import org.lanvalia.mediaserver.audio.ScanListener;
import org.teleal.cling.android.AndroidUpnpService;

/**
 * Main application entry point — initializes services, manages app lifecycle.
 */
public class WAApplication extends Application
        implements ForegroundMonitor.ForegroundListener, DeviceCallback, Logger2.LogListener {
    /**
     * Assigned first thing in onCreate; code in this class reads it during startup (logStartup,
     * initServices), so it must stay ahead of those calls.
     */
    public static WAApplication instance;
    /**
     * Created in initServices; releaseDeviceResources calls through it, so that method needs
     * initServices to have run.
     */
    public static DlnaRegistryListener serviceManager;
    public static String appName;
    public static int pendingCount = 0;
    /**
     * While true, releaseMulticastLock does nothing and the background branch of the poll skips
     * both the idle check and the release.
     */
    public static boolean multicastSuppressed = false;
    /**
     * Rewritten by the poll timer every 3 s from isAppInForeground.
     */
    public static boolean isForeground = true;
    /**
     * Set by the poll once the app has stayed in the background longer than idleTimeoutMs.
     */
    public static boolean needsRefresh = false;
    public static boolean initialized = false;
    public static ConcurrentHashMap<String, String> deviceCache = new ConcurrentHashMap();
    public static boolean debugMode = false;
    /**
     * Filled from getResources in onCreate, so it is null before the application is created.
     */
    public static Resources appResources = null;
    public static int currentTabIndex = 0;
    private WifiManager wifiManager;
    /**
     * Created lazily on the first acquireMulticastLock and reused afterwards.
     */
    private WifiManager.MulticastLock multicastLock;
    private Timer pollTimer;
    /**
     * Assigned near the end of onCreate, so cacheBitmap, getBitmap and removeBitmap depend on
     * onCreate having finished.
     */
    private LruCache bitmapCache;
    public AndroidUpnpService upnpService;
    public String label;
    /**
     * Read and written only through the synchronized getPlayer and setPlayer.
     */
    private DlnaService player = null;
    public SQLiteDatabase database;
    public DeviceItem tempDevice;
    public UpnpController mainService;
    public String lastDeviceId = "";
    /**
     * Read by getSelectedPlayer to find the matching DLNA service by uuid.
     */
    public DeviceItem selectedDevice = null;
    public boolean isBackground = false;
    public boolean startupDone = false;
    public boolean wifiConnected = false;
    /**
     * True when WifiHelper reports the Wi-Fi is not connected to a device; set in initServices and
     * again by the connectivity receiver.
     */
    public boolean isOnline = false;
    public int retryCount = 0;
    public int errorCount = 0;
    public int failureCount = 0;
    /**
     * Set at the end of initServices, after the UPnP controller and receivers are in place.
     */
    public boolean appReady = false;
    /** Set to close the app when the device list page comes back. */
    public boolean bExitApp = false;
    /** Speakers can be grouped for multiroom play by dragging them onto each other. */
    public boolean isGroupMode = true;
    /** Cleared while a group operation runs on the device list. */
    public boolean uiRefreshEnabled = true;
    /**
     * Guards multicastEnabled and multicastLock between the poll thread and any other caller of
     * acquire or release.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    /**
     * Cleared by releaseMulticastLock and set by acquireMulticastLock; the heartbeat only searches
     * while it is true, and reads it without taking stateLock.
     */
    private boolean multicastEnabled = true;
    /**
     * 56 s; the poll marks devices for reloading once this much time has passed since the last
     * acquireMulticastLock.
     */
    private final long idleTimeoutMs = 56000L;
    /**
     * Refreshed on every acquireMulticastLock, which the poll calls on each foreground tick, so it
     * holds roughly the last time the app was seen in front.
     */
    private long lastActiveTime = System.currentTimeMillis();

    public static HashMap<String, String> settingsMap = new HashMap();
    /**
     * Counts foreground polls that found a network; an upload is tried when it goes above
     * sendLogThreshold, so with a threshold of 2 the counter goes 1, 2, 3, then resets to 0 and
     * tries, which is every third such poll, about every 9 s.
     */
    private static int sendLogCounter = 0;
    private static int sendLogThreshold = 2;
    /**
     * The three action strings below are added to the connectivity receiver's filter and matched
     * in handleAction.
     */
    public static String loadAudioImagesAction = "load_audio_images";
    public static String researchAudioImagesAction = "research_load_audio_images";
    public static String restartUpnpAction = "restart_upnpservice";
    /**
     * Set true when an audio image scan starts and cleared once it finishes or fails.
     */
    public static boolean loadingImages = false;
    BonjourServiceManager bonjourManager;
    LocalOnlineBroadcastReceiver localOnlineReceiver;
    Thread dismissThread;
    public SkinPaths skinManager = null;
    private int pollRound = 0;
    /**
     * Time the last toast was shown; it starts at construction time, so a toast asked for within 2
     * s of that is dropped.
     */
    long lastToastTime = System.currentTimeMillis();
    long currentToastTime = 0;
    /**
     * One dialog shared by showLoading, showLoadingTimed and showLoadingWithDelay; each checks
     * isShowing before reusing it.
     */
    LoadingDialog3 loadingDialog = null;
    /**
     * Countdown built by showLoadingTimed; showLoading cancels it when hiding so it cannot dismiss
     * a later dialog.
     */
    private CountDownTimer dialogTimer;

    /**
     * Caches a bitmap in the LRU cache unless the key is already present.
     */
    public void cacheBitmap(String url, Bitmap bitmap) {
        // Looked up first so an existing entry is kept rather than replaced; Android's LruCache
        // rejects a null key or value with a NullPointerException.
        if (getBitmap(url) == null) {
            bitmapCache.put(url, bitmap);
        }
    }

    public Bitmap getBitmap(String url) {
        // Returns null on a miss; a hit also marks the entry as most recently used.
        return (Bitmap) bitmapCache.get(url);
    }

    public void removeBitmap(String url) {
        Bitmap bmp = getBitmap(url);
        if (bmp != null) {
            // The bitmap is recycled before removal, so any caller still holding it can no longer
            // draw it.
            if (!bmp.isRecycled())
                bmp.recycle();
            bitmapCache.remove(url);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex has to be installed here, before onCreate runs and before classes from
        // secondary dex files are loaded.
        MultiDex.install(this);
    }

    private LoginWupManager loginManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appResources = getResources();
        // Read by sendPendingLogs on the poll thread, which starts at delay 0 in the next call, so
        // it is set before polling begins.
        connectivityManager = (ConnectivityManager) getSystemService("connectivity");
        initConfig();

        // The first poll tick runs at once on the timer thread, so it can overlap the rest of
        // onCreate.
        startForegroundPolling();
        if (AppConfig.tvsLoginEnabled) {
            loginManager = LoginWupManager.getInstance(this.getApplicationContext());
            // The manager is started before its login environment is set.
            loginManager.startup();
            loginManager.setLoginEnv(ELoginEnv.FORMAL);
        }

        initFont();
        initServices();
        logStartup();

        PingServiceConnector.bindPingService(this);
        if (AppConfig.bonjourEnabled) {
            // Foreground and background changes then arrive at onForeground and onBackground,
            // which pass them on to bonjourManager.
            ForegroundMonitor.watch(this, this);
            BonjourConfig config = new BonjourConfig.Builder().setEnabled(true).build();
            bonjourManager = new BonjourServiceManager(this, this);
            bonjourManager.applyConfig(config);
            bonjourManager.start("_zentalia._tcp");
            // Log lines from the Bonjour library are routed to logMessage.
            bonjourManager.setLogListener(this);
        }
        if (AppConfig.statisticsEnabled) {
            StatisticConfigure.init(this);
        }

        localOnlineReceiver = new LocalOnlineBroadcastReceiver();
        registerReceiver(localOnlineReceiver, new IntentFilter("LOCAL_ONLINE_NOTIFY_DEVICE"));

        // Heap ceiling in kilobytes, matching the kilobyte sizes returned by sizeOf below.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The cache limit is one twelfth of the heap ceiling in kilobytes; with a 192 MB heap that
        // is 196608 / 12 = 16384 units. sizeOf counts each entry as its byte size in kilobytes.
        bitmapCache = new LruCache(maxMemory / 12) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return ((Bitmap) value).getByteCount() / 1024;
            }
        };

        if (AppConfig.duerEnabled) {
            DuerSDK.initialize(this);
        }
        // Runs on every start, without an AppConfig flag, and is given a helper class name as a
        // string.
        AMConfig.init(this, "com.galsaza.action.prime.PrimePlayHelper");
        if (AppConfig.tuneInEnabled) {
            com.zentalia.tuneIn.utils.TuneInConfig.setSerialNumber(this, "com.galsaza.action.tuneIn.TuneInPlayHelper");
        }
    }

    private void logStartup() {
        // AppLogger is initialised before the first log call that follows.
        AppLogger.init();
        AppLogger.log("PLAYER-UI", "App PkgName" + instance.getAppName() +
                "Version: " + WAApplication.this.getVersionName() + "\n"
                + " ----------begin of main-----------");
    }

    private void initFont() {
        String fontPath = "fonts/Quatro_Reg.otf";
        // Replaces the SANS_SERIF typeface with the bundled asset font; FontConfig is refreshed
        // afterwards so it picks up the replacement.
        FontUtils.replaceFont(instance, "SANS_SERIF", fontPath);
        FontConfig.getInstance().refresh();
    }

    private void initConfig() {
        GlobalConfig.init();
        ThemeColors.init();
    }

    private void initServices() {
        // The app cache directory is cleared on every start, before anything else is loaded.
        LazyFileCache.clearAppDir();
        org.teleal.cling.support.playqueue.callback.d.StreamQuality.current = QualityPrefs.getQuality(this);

        database = DatabaseHelper.getDatabase(getApplicationContext());

        // Recent items are collected on a separate thread so startup does not wait for them.
        new Thread() {
            public void run() {
                RecentItemsHelper.collectRecent();
            }
        }.start();

        DeviceRegistry.getInstance().init(this);

        // The registry listener is attached before start, and serviceManager is assigned here for
        // later use by releaseDeviceResources.
        mainService = new UpnpController(this);
        serviceManager = new DlnaRegistryListener(this);
        mainService.setRegistryListener(serviceManager);
        mainService.start();
        // First search follows 1.5 s after this call.
        startHeartbeat();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(loadAudioImagesAction);
        intentFilter.addAction(researchAudioImagesAction);
        intentFilter.addAction(restartUpnpAction);
        // One receiver handles both network changes and the three app actions; closeServices
        // unregisters it.
        registerReceiver(connectivityReceiver, intentFilter);

        AppStateManager.getInstance().register(this);
        // Uses instance, which onCreate assigned before calling this method.
        WAApplication.instance.isOnline = !WifiHelper.isConnectedToDevice();
        appReady = true;
        startupDone = false;
        // Repeating alarm every 10000 ms (10 s) starting now; exitApp cancels it with the same
        // action string.
        AlarmUtils.startRepeatingAlarm(this, System.currentTimeMillis(), 10000L, "com.galsaza.TIMER_ACTION_REPEATING", 0);
    }

    /**
     * Each failure-prone step is wrapped so the rest still runs; unregisterReceiver throws
     * IllegalArgumentException when the receiver is not registered.
     */
    public void closeServices() {
        try {
            database.close();
        } catch (Exception e) {
        }

        mainService.shutdown();
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
        AppLogger.log("PLAYER-UI", ("----------end of main----------"));
        AppStateManager.getInstance().unregister(this);
    }

    public void acquireMulticastLock() {
        // Updated before the lock is taken so the poll's idle check sees the activity.
        lastActiveTime = System.currentTimeMillis();
        stateLock.lock();
        multicastEnabled = true;
        if (multicastLock == null) {
            wifiManager = (WifiManager) getSystemService("wifi");
            multicastLock = wifiManager.createMulticastLock(getClass().getSimpleName());
        }
        // Android multicast locks are reference-counted by default, so acquiring only when not
        // held keeps the count at one and the single release in releaseMulticastLock frees it.
        if (!multicastLock.isHeld()) {
            multicastLock.acquire();
        }
        stateLock.unlock();
    }

    public void releaseMulticastLock() {
        if (!multicastSuppressed) {
            stateLock.lock();
            // Clearing this stops the heartbeat from searching until the next acquire.
            multicastEnabled = false;
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
            stateLock.unlock();
        }
    }

    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager)
                getApplicationContext().getSystemService("activity");
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> procs = activityManager.getRunningAppProcesses();
        if (procs != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iter = procs.iterator();
            while (iter.hasNext()) {
                ActivityManager.RunningAppProcessInfo process = iter.next();
                // 100 is the value of RunningAppProcessInfo.IMPORTANCE_FOREGROUND; any other
                // importance, or a null process list, gives false.
                if (process.processName.equals(packageName) && process.importance == 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs every 3000 ms from now. In the background, the idle check keeps firing on every tick
     * once it passes: after leaving at t = 0, the tick at 57 s is the first with more than 56000
     * ms elapsed, and later ticks mark the devices again because lastActiveTime only moves on
     * acquire.
     */
    private void startForegroundPolling() {
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            public void run() {
                isForeground = isAppInForeground();
                if (isForeground) {
                    // Saved logs are sent from here only when the statistics library is off.
                    if (!AppConfig.statisticsEnabled) {
                        sendPendingLogs();
                    }
                    // Also refreshes lastActiveTime, which keeps the background idle check from
                    // firing while the app is in front.
                    acquireMulticastLock();
                } else if (!multicastSuppressed) {
                    if (System.currentTimeMillis() - lastActiveTime > idleTimeoutMs) {
                        needsRefresh = true;
                        markDevicesNeedLoading();
                    }
                    WAApplication.this.releaseMulticastLock();
                }
            }
        }, 0L, 3000L);
    }

    private void sendPendingLogs() {
        ConnectivityManager connMgr = connectivityManager;
        boolean hasNetwork = false;
        // A null connectivityManager counts as no network, and then the counter is left unchanged.
        NetworkInfo networkInfo = connMgr != null ? connMgr.getActiveNetworkInfo() : null;
        if (networkInfo != null && networkInfo.isAvailable()) {
            hasNetwork = true;
        }
        if (hasNetwork) {
            ++sendLogCounter;
            if (sendLogCounter > sendLogThreshold) {
                sendLogCounter = 0;
                LogInfoManager logManager = LogInfoManager.getInstance();
                if (logManager.hasSavedLog()) {
                    AppLogger.log("PLAYER-UI", "send Log init ready");
                    // Spaces are stripped, so the single-space fallback from getAppName becomes an
                    // empty string here.
                    String appNameStr = instance.getAppName().replaceAll(" ", "");
                    LogInfoItem logInfo = LogInfoManager.getInstance().loadSavedLog();
                    logInfo.feedback_type = "FeedbackDebug";
                    logInfo.appName = appNameStr;
                    logInfo.subject = "History Feedback";
                    logInfo.email = "";
                    logInfo.desc = "Last failed to send logs";
                    LogUploader.getInstance().uploadLog(logInfo, new LogUploader.UploadCallback() {
                        @Override
                        public void onSuccess(HttpResponse response) {
                            // The saved log is cleared only on success; after a failure it stays
                            // and is tried again the next time the counter passes the threshold.
                            LogInfoManager.getInstance().clearSavedLog();
                            AppLogger.log("PLAYER-UI", "send Log onSuccess");
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            if (exception != null) {
                                AppLogger.log("PLAYER-UI", "send Log onFailure: " + exception.getMessage());
                            }
                        }
                    });
                }
            }
        }
    }

    private void markDevicesNeedLoading() {
        // This is the registry in com.galsaza.service, not the imported
        // com.galsaza.model.DeviceRegistry used elsewhere in this class.
        List<DeviceItem> devices = com.galsaza.service.DeviceRegistry.getInstance().getMasterDevices();
        if (!devices.isEmpty()) {
            int i = 0;
            while (i < devices.size()) {
                // Every master device is flagged, whether or not it was already flagged.
                devices.get(i).needLoading = true;
                i++;
            }
        }
    }

    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            // Nulled so a second call does nothing.
            pollTimer = null;
        }
    }

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Synchronized on the receiver object, so two broadcasts are handled one after the other.
        public synchronized void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService("connectivity");
                // Type 1 is ConnectivityManager.TYPE_WIFI, so only the Wi-Fi state matters here;
                // other states such as CONNECTING cause no broadcast.
                NetworkInfo.State state = connectivityMgr.getNetworkInfo(1).getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    boolean currentOnline = WAApplication.instance.isOnline;
                    boolean shouldBeOnline = !WifiHelper.isConnectedToDevice();
                    if (shouldBeOnline != currentOnline) {
                        WAApplication.instance.isOnline = shouldBeOnline;
                    }
                    // Other components listen for these exact action strings, so they must match
                    // those receivers character for character.
                    WAApplication.this.sendBroadcast(new Intent("wifi  connected"));
                    WAApplication.instance.wifiConnected = true;
                } else if (state == NetworkInfo.State.DISCONNECTED) {
                    WAApplication.this.sendBroadcast(new Intent("wifi disconnected"));
                }
            }
            // Called for every action; a connectivity change matches none of its branches.
            handleAction(action);
        }

        public void handleAction(final String action) {
            if (action.equals(WAApplication.loadAudioImagesAction) || action.equals(WAApplication.researchAudioImagesAction)) {
                WAApplication.loadingImages = true;
                // Starts a media server scan and clears loadingImages when done.
                new Thread() {
                    @Override
                    public void run() {
                        // The flag is also cleared once startUpdate returns, so it ends false even
                        // if onFilesFound is never called.
                        AudioLibraryUpdater.startUpdate(getApplicationContext(), null, new ScanListener() {

                            @Override
                            public void onScanStarted() {
                            }

                            @Override
                            public void onFilesFound(List<File> list) {
                                try {
                                    org.lanvalia.mediaserver.MediaHttpServer.start(null);
                                } catch (Exception e) {
                                    // Cleared here and again after the catch, so the flag ends
                                    // false whether the server starts or throws.
                                    WAApplication.loadingImages = false;
                                    e.printStackTrace();
                                }
                                WAApplication.loadingImages = false;
                            }
                        });
                        WAApplication.loadingImages = false;
                    }
                }.start();
            } else if (action.equals(WAApplication.restartUpnpAction)) {
                // Two calls into the media server, each guarded so a failure in the first does not
                // stop the second.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            org.lanvalia.mediaserver.MediaHttpServer.start(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            org.lanvalia.mediaserver.MediaHttpServer.restart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    };

    /**
     * Teardown runs in order and ends with System.exit, so nothing after it runs; polling is
     * stopped before the lock is released so a foreground tick cannot acquire it again.
     */
    public void exitApp() {
        if (AppConfig.duerEnabled) {
            DuerSDK.uninitialize(this);
        }
        if (AppConfig.bonjourEnabled) {
            bonjourManager.stop();
        }
        // Not wrapped like the calls in closeServices, so calling this twice throws at this line.
        unregisterReceiver(localOnlineReceiver);
        PingServiceConnector.unbindPingService(this);
        AppLogger.release(this);
        stopPolling();
        // Does nothing while multicastSuppressed is true.
        releaseMulticastLock();
        // Null when startHeartbeat never ran; the timer is cancelled but the field keeps its
        // value.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        com.galsaza.service.DeviceRegistry.getInstance().stopPoller();
        AppFirstTimeSessions.saveAppRunFirstStatus(false);
        // Same action string that initServices used to start the alarm.
        AlarmUtils.cancelAlarm(this, "com.galsaza.TIMER_ACTION_REPEATING");
        System.exit(0);
    }

    /**
     * With show false nothing happens; a null activity falls back to the application. Toasts are
     * throttled to one per 2 s and dropped ones are not queued: if the last toast showed at t = 0,
     * a call at 1.5 s is dropped and one at 2.1 s is shown.
     */
    public void showToast(Activity activity, boolean show, final String message) {
        Context ctx = activity;
        if (show) {
            if (activity == null) {
                ctx = WAApplication.instance;
            }
            // Off the main thread, the throttle check and the toast are posted to the main looper,
            // so the timestamps are read and written on one thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final Context toastContext = ctx;
                new Thread() {
                    @Override
                    public void run() {
                        new Handler(getMainLooper()).post(new Runnable() {
                            public void run() {
                                currentToastTime = System.currentTimeMillis();
                                if (currentToastTime - lastToastTime > 2000L) {
                                    lastToastTime = System.currentTimeMillis();
                                    ToastHelper.createToast(toastContext, 0, message).show();
                                }
                            }
                        });
                    }
                }.start();
            } else {
                currentToastTime = System.currentTimeMillis();
                if (currentToastTime - lastToastTime > 2000L) {
                    lastToastTime = System.currentTimeMillis();
                    ToastHelper.createToast(ctx, 0, message).show();
                }
            }
        }
    }

    /**
     * Same flow and throttle as showToast, with the duration passed to createToastWithGravity;
     * both methods share lastToastTime, so a toast from either one blocks the other for 2 s.
     */
    public void showToastWithDuration(Activity activity, boolean show, final String message, final int duration) {
        Context ctx = activity;
        if (show) {
            if (activity == null) {
                ctx = WAApplication.instance;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final Context toastContext = ctx;
                new Thread() {
                    @Override
                    public void run() {
                        new Handler(getMainLooper()).post(new Runnable() {
                            public void run() {
                                currentToastTime = System.currentTimeMillis();
                                if (currentToastTime - lastToastTime > 2000L) {
                                    lastToastTime = System.currentTimeMillis();
                                    ToastHelper.createToastWithGravity(toastContext, 0, message, duration).show();
                                }
                            }
                        });
                    }
                }.start();
            } else {
                currentToastTime = System.currentTimeMillis();
                if (currentToastTime - lastToastTime > 2000L) {
                    lastToastTime = System.currentTimeMillis();
                    ToastHelper.createToastWithGravity(ctx, 0, message, duration).show();
                }
            }
        }
    }

    /**
     * Runs on the activity's UI thread. Showing while a dialog is already up only changes its
     * message; hiding also cancels any countdown from showLoadingTimed. Exceptions, for example
     * from a finished activity's window, are printed and swallowed.
     */
    public void showLoading(Activity activity, final boolean show, final String message) {
        if (activity != null && WAApplication.instance.getApplicationContext() != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (show) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.setMessage(message);
                            } else {
                                loadingDialog = new LoadingDialog3(activity);
                                loadingDialog.setMessage(message);
                                loadingDialog.setCanceledOnTouchOutside(false);
                                loadingDialog.setCancelable(false);
                                loadingDialog.show();
                            }
                        } else {
                            if (dialogTimer != null) {
                                dialogTimer.cancel();
                            }
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * A new dialog gets a countdown of waitTimeMs that dismisses it. If a dialog is already
     * showing, any existing countdown restarts from the length it was built with, so this call's
     * waitTimeMs is not applied on that path.
     */
    public void showLoadingTimed(Activity activity, final long waitTimeMs, final String message) {
        if (activity != null && WAApplication.instance.getApplicationContext() != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            if (dialogTimer != null) {
                                dialogTimer.cancel();
                                dialogTimer.start();
                            }
                            loadingDialog.setMessage(message);
                        } else {
                            loadingDialog = new LoadingDialog3(activity);
                            loadingDialog.setMessage(message);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                            dialogTimer = new CountDownTimer(waitTimeMs, 1000L) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    // Dismisses without nulling loadingDialog; the other methods
                                    // check isShowing, so the next call builds a new dialog.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            };
                            dialogTimer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows or hides at once on the UI thread and, on a separate thread, hides via showLoading
     * after delayMs; with 3000 ms the dialog stays about 3 s. An interrupt cuts the wait short but
     * still hides. An earlier call's thread keeps running, and its hide acts on whatever dialog is
     * current then.
     */
    public void showLoadingWithDelay(final Activity activity, final boolean show, final String message, final long delayMs) {
        if (activity != null && WAApplication.instance.getApplicationContext() != null) {
            dismissThread = null;
            dismissThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    WAApplication.this.showLoading(activity, false, message);
                }
            });
            dismissThread.start();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (show) {
                            // Unlike showLoading, an open dialog is always replaced by a new one
                            // here.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            loadingDialog = new LoadingDialog3(activity);
                            loadingDialog.setMessage(message);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                        } else if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns "No Version Name" if the lookup throws, and an empty string if the manager or the
     * package info is null.
     */
    public String getVersionName() {
        String versionName = "No Version Name";
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager == null) {
                versionName = "";
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                if (packageInfo == null) {
                    versionName = "";
                } else {
                    versionName = packageInfo.versionName;
                }
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Returns the package name's last dot-separated part, so "com.galsaza.app" gives "app"; a name
     * without dots is returned whole, and any exception gives a single space.
     */
    public String getAppName() {
        String result;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String packageName = packageInfo.applicationInfo.packageName;
            int dotIndex = packageName.lastIndexOf(".");
            if (dotIndex != -1) {
                result = packageName.substring(dotIndex + 1);
            } else {
                result = packageName;
            }
        } catch (Exception e) {
            result = " ";
        }
        return result;
    }

    /**
     * Synchronized on this instance, the same monitor as setPlayer and getSelectedPlayer.
     */
    public synchronized DlnaService getPlayer() {
        return player;
    }

    public synchronized void setPlayer(DlnaService player) {
        this.player = player;
    }

    /**
     * Looks up the service for the selected device's uuid and does not read the player field;
     * returns null when no device is selected.
     */
    public synchronized DlnaService getSelectedPlayer() {
        DeviceItem selected = instance.selectedDevice;
        if (selected != null) {
            return DlnaServiceManager.getInstance().getDlnaService(selected.uuid);
        }
        return null;
    }

    /**
     * Returns 20 when AppConfig.shortRefreshInterval is set, otherwise 60.
     */
    public int getRefreshInterval() {
        if (AppConfig.shortRefreshInterval) {
            return 20;
        }
        return 60;
    }

    /**
     * Removes every double quote anywhere in the string, then trims, so "\" My Room\"" becomes "My
     * Room"; null is returned unchanged.
     */
    public static String trimQuotes(String input) {
        if (input != null) {
            input = input.replace("\"", "").trim();
        }
        return input;
    }

    ConnectivityManager connectivityManager;
    Timer heartbeatTimer = null;
    /**
     * While positive, each heartbeat tick decrements it and skips the search instead.
     */
    private int heartbeatSkips = 0;

    @Override
    public void onServiceFound(ServiceInfo info) {
        // Resolved and lost Bonjour services are passed straight to OnlineServiceHelper.
        OnlineServiceHelper.handleResolved(info);
    }

    @Override
    public void onServiceLost(ServiceInfo info) {
        OnlineServiceHelper.removeResolved(info);
    }

    @Override
    public void onServiceRecovered(ServiceInfo serviceInfo) {
        // no-op
    }

    @Override
    public void onForeground() {
        // bonjourManager is null when Bonjour is disabled in AppConfig, hence the guard here and
        // in onBackground.
        if (bonjourManager != null) {
            bonjourManager.startForeground();
        }
    }

    @Override
    public void onBackground() {
        if (bonjourManager != null) {
            bonjourManager.enterBackground();
        }
    }

    @Override
    public void logMessage(String tag, String message) {
        AppLogger.log(tag, message);
    }

    /**
     * First tick 1500 ms after the call, then every 5000 ms; a search only happens while
     * multicastEnabled is true and no skips remain. Each call adds another task to the same timer.
     */
    public void startHeartbeat() {
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
        }
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (heartbeatSkips > 0) {
                    heartbeatSkips--;
                } else if (mainService != null && multicastEnabled) {
                    mainService.search();
                }
            }
        }, 1500L, 5000L);
    }

    /**
     * Synchronized on the class. Each device is removed from serviceManager by uuid while the
     * service registry still lists it, and only then are that registry and the other managers
     * cleared; needs initServices to have set serviceManager.
     */
    public static synchronized void releaseDeviceResources() {
        for (DeviceItem deviceItem : com.galsaza.service.DeviceRegistry.getInstance().getAllDevices()) {
            serviceManager.removeDeviceByUuid(deviceItem.uuid);
        }
        DlnaServiceManager.getInstance().clear();
        // The imported com.galsaza.model registry is cleared here, and the com.galsaza.service
        // registry on the line after.
        DeviceRegistry.getInstance().clearMenuDevices();
        DeviceRegistry.getInstance().clearDevices();
        com.galsaza.service.DeviceRegistry.getInstance().clearDevices();
        DeviceGroupManager.getInstance().clearDevices();
        // Runs last, after every device store is empty.
        AlbumInfoObservable.getInstance().slideToDeviceList();
    }
}

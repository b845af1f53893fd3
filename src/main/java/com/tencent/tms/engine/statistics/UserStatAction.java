/*
 * Records usage statistics into a local store and decides when to ask a separate statistics
 * service to upload them, while also setting up crash and ANR reporting for the process. init
 * builds one shared instance under the class lock. The static trigger methods then pass inserts to
 * execute, which posts to a main-looper handler that starts an AsyncTask, so rows are written off
 * the caller's thread. The cached network state mState is shared by the connectivity receiver,
 * checkReadyReport, checkOptReport and optional-flow inserts, and a change into Wi-Fi leads to a
 * ready-report check. Uploads, QIMEI resets and close-all changes are all requested by starting
 * QubeStatService with an integer action extra.
 */
package com.tencent.tms.engine.statistics;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.feedback.anr.ANRReport;
import com.tencent.feedback.eup.CrashHandleListener;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.tms.QubePackageManager;
import com.tencent.tms.db.QCommonDbHelper;
import com.tencent.tms.qlauncher.compatibility.AsyncTask;
import com.tencent.tms.remote.utils.RemoteUtil;
import com.tencent.tms.utils.PublicDeviceUtils;

import qrom.component.log.QRomLog;

/**
 * Also acts as the crash listener handed to CrashReport in initRDQCrash, supplying extra message
 * text and logging the start and end of crash handling.
 */
public class UserStatAction implements CrashHandleListener {

    /**
     * Network codes returned by getNetworkState and cached in mState: 0 none, 1 mobile, 2 Wi-Fi.
     */
    private static final int MOBEL_NETWORK_TYPE = 1;

    private static final int WIFI_NETWORK_TYPE = 2;

    private static final int NO_NETWORK_TYPE = 0;

    // 记录wifi到移动网络的切换
    private static int mState = NO_NETWORK_TYPE;

    /**
     * Set once a QIMEI without a hyphen has been passed to CrashReport.setUserId; destory does not
     * reset it, so the id is registered at most once while the class stays loaded.
     */
    private static boolean isSetUserId = false;

    private static final String TAG = "UserStatAction";

    /**
     * Type tags written to the stat_data_type column so rows of different kinds share one table.
     */
    private static final String DATA_TYPE_ACTION_CNT = "sDataTypeCount";

    private static final String DATA_TYPE_FLOW_LIST = "sDataTypeFlow";

    private static final String DATA_TYPE_STATE_NEW = "sDataTypeState";

    /**
     * Computed once at class load; registerNetWork compares the current process name against it.
     */
    private static final String TCM_PROCESS_NAME = RemoteUtil.getAppPackageName() + ":tcm_service";

    /**
     * Single-column count query used by checkTotalCount.
     */
    private static final String[] COUNT_PROJECTION = new String[] {
        "count(*)"
    };

    /**
     * volatile so the double-checked locking in init publishes a fully built instance; destory
     * sets it back to null.
     */
    private static volatile UserStatAction sInstance = null;

    private Context mContext = null;

    private ConnectivityManager mManager = null;

    /**
     * Row threshold for the getUri(0) store: once reached, checkReadyReport asks for an upload
     * before the four-hour interval is up.
     */
    private static int mStatTotal = 1000;

    public static final String FLG_RQD_CATCHED_EXCEPTION = "CatchedExcetpion";

    /**
     * Null before init and after destory, so callers must check.
     */
    public static UserStatAction getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        init(context, true);
    }

    /**
     * Only the first call creates the instance and starts crash and ANR reporting; later calls,
     * even with another isDebug, change nothing until destory clears the instance.
     */
    public static void init(Context context, boolean isDebug) {
        if (sInstance == null) {
            synchronized (UserStatAction.class) {
                if (sInstance == null) {
                    sInstance = new UserStatAction(context);
                    sInstance.initRDQCrash(context, isDebug);
                }
            }
        }
    }

    /**
     * Registers this object as the crash listener, turns reporting and log capture on, sets the
     * mobile-network upload limit to 3 and starts the ANR monitor.
     */
    private void initRDQCrash(Context context, boolean isDebug) {
        CrashReport.initCrashReport(context, this, null, isDebug, null);
        CrashReport.setCrashReportAble(true);
        CrashReport.setLogAble(true, true);
        CrashReport.getCrashRuntimeStrategy().setMaxUploadNum_GPRS(3);
        ANRReport.startANRMonitor(context);
    }

    /**
     * Cached QIMEI; null or empty means unresolved, so getQIMEI retries on every call until a
     * value is stored.
     */
    private static String mQimei = null;

    /**
     * Lookup order: cached value, then UserStatActionManager.getQImei, then the device IMEI, which
     * is returned but not cached. Without an instance and with a non-null context it runs init and
     * returns the device IMEI; with a null context it returns the current mQimei, possibly null.
     */
    public static String getQIMEI(Context context) {
        if (TextUtils.isEmpty(mQimei)) {
            if (sInstance != null) {
                try {
                    mQimei = UserStatActionManager.getQImei(context);
                } catch (Exception exception) {
                    mQimei = null;
                    // After a failed lookup, asks the service to reset the QIMEI (action 2) and
                    // reports the exception as a caught one.
                    resetQimei(context);
                    UserStatAction.handleCatchException(exception, "get QIMEI Crash", null);
                }
                if (TextUtils.isEmpty(mQimei)) {
                    return PublicDeviceUtils.getDeviceImei(context);
                }
            } else if (context != null){
                init(context);
                return PublicDeviceUtils.getDeviceImei(context);
            }
        }
        return mQimei;
    }
    
    /**
     * Turns off crash reporting and the ANR monitor and drops the instance, the cached QIMEI and
     * the handler under the class lock; execute and checkFirstReport build a new handler on next
     * use.
     */
    public static void destory() {
        synchronized (UserStatAction.class) {
            QRomLog.d(TAG, "stat destory!");
            CrashReport.setCrashReportAble(false);
            ANRReport.stopANRMonitor();
            mQimei = null;
            sStatHandler = null;
            sInstance = null;
            mQimei = null;
        }
    }
    
    /**
     * These wrappers differ only in the type tag; the overloads without a version store a null
     * stat_module_version.
     */
    public static boolean triggerUserStateNewByWifi(String key, String value, String version) {
        return triggerStatisticUserData(key, value, version, DATA_TYPE_STATE_NEW);
    }

    public static boolean triggerUserStateNewByWifi(String key, String value) {
        return triggerStatisticUserData(key, value, null, DATA_TYPE_STATE_NEW);
    }

    public static boolean triggerUserFlowListByWifi(String key, String value, String version) {
        return triggerStatisticUserData(key, value, version, DATA_TYPE_FLOW_LIST);
    }

    public static boolean triggerUserFlowListByWifi(String key, String value) {
        return triggerStatisticUserData(key, value, null, DATA_TYPE_FLOW_LIST);
    }

    /**
     * Optional-flow variant: writes with flag 1, so the row goes to the store at getUri(1), and
     * afterwards may request an opt report if on Wi-Fi.
     */
    public static boolean triggerUserOptFlowListByWifi(final String key, final String value) {
        return triggerUserOptFlowListByWifi(key, value, null);
    }

    public static boolean triggerUserOptFlowListByWifi(final String key, final String value,
            final String version) {
        if (sInstance != null) {
            sInstance.setUserId();
            execute(new Runnable() {
                @Override
                public void run() {
                    if (sInstance != null) {
                        sInstance.insertOptStatDb(key, value, DATA_TYPE_FLOW_LIST, version, 1);
                    }
                }
            });
        }
        // Returns true even when no instance exists and nothing is queued.
        return true;
    }

    /**
     * Shared path for the plain triggers: registers the user id if still needed, then queues an
     * insert with flag 0, the store checkTotalCount counts. It returns false in every case, so the
     * result says nothing about whether a row was written.
     */
    private static boolean triggerStatisticUserData(final String key, final String value,
            final String version, final String type) {
        if (sInstance != null) {
            sInstance.setUserId();
            execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the task because destory may clear the instance after
                    // queueing and before the background run.
                    if (sInstance != null) {
                        sInstance.insertStatDb(key, value, type, version, 0);
                    }
                }
            });
        }
        return false;
    }

    public static boolean triggerUserActionCntByWifi(String key, String version) {
        // Action counts store the increment as a string; the overloads without a value store "1".
        return triggerStatisticUserData(key, String.valueOf(1), version, DATA_TYPE_ACTION_CNT);
    }

    public static boolean triggerUserActionCntByWifi(String key) {
        return triggerStatisticUserData(key, String.valueOf(1), null, DATA_TYPE_ACTION_CNT);
    }

    public static boolean triggerUserActionCntByWifi(String key, int value, String version) {
        return triggerStatisticUserData(key, String.valueOf(value), version, DATA_TYPE_ACTION_CNT);
    }

    public static boolean triggerUserActionCntByWifi(String key, int value) {
        return triggerStatisticUserData(key, String.valueOf(value), null, DATA_TYPE_ACTION_CNT);
    }

    /**
     * Asks the service for action 0. It runs even without an instance; only the user-id step needs
     * one, and a failure to start the service is logged, not thrown.
     */
    public static void triggerDailyActived(Context context) {
        if (sInstance != null) {
            sInstance.setUserId();
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(context, "com.tencent.tms.engine.statistics.QubeStatService");
            intent.putExtra("extres_stat_action", 0);
            context.startService(intent);
        } catch (Exception e) {
            QRomLog.e(TAG, "triggerDailyActived, " + e.getMessage());
        }
    }

    /**
     * An empty QIMEI, or one containing '-', is not registered, and the check repeats on the next
     * trigger. getQIMEI may return the device IMEI here, which is registered the same way.
     */
    private void setUserId() {
        if (mContext != null && !isSetUserId) {
            final String imei = getQIMEI(mContext);
            if (!TextUtils.isEmpty(imei) && !imei.contains("-")) {
                isSetUserId = true;
                CrashReport.setUserId(mContext, imei);
            }
        }
    }

    public static int countExceptionDatas(Context context) {
        return CrashReport.countExceptionDatas(context);
    }

    /**
     * Wraps t in a RuntimeException tagged FLG_RQD_CATCHED_EXCEPTION and passes a new,
     * never-started Thread as the thread argument.
     */
    public static void handleCatchException(Throwable t, String detailMessage, byte[] buffer) {
        CrashReport.handleCatchException(new Thread(), getCachedException(t), detailMessage, buffer);
    }
    
    private static RuntimeException getCachedException(Throwable cause) {
        return new RuntimeException(FLG_RQD_CATCHED_EXCEPTION, cause);
    }

    private static final int FIRST_REPORT_MSG = 101;

    /**
     * Uses the context saved by the constructor.
     */
    public int getNetworkState() {
        return getNetworkState(mContext);
    }

    /**
     * Wi-Fi is checked first, so with both links up the result is 2; mobile alone gives 1, and
     * neither, or a null context, gives 0. The context only gates the check; lookups use mManager,
     * which getNetworInfo sets up before the mobile query.
     */
    public int getNetworkState(Context context) {
        int networkType = NO_NETWORK_TYPE;

        if (context != null) {
            boolean isWifiConnected = false;
            NetworkInfo wifiNetworkInfo = getNetworInfo();
            if (wifiNetworkInfo != null) {
                isWifiConnected = wifiNetworkInfo.isConnected();
            }
            if (isWifiConnected) {
                networkType = WIFI_NETWORK_TYPE;
            } else {
                NetworkInfo mobileNetworkInfo = mManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
                    networkType = MOBEL_NETWORK_TYPE;
                }
            }
        }

        return networkType;
    }

    /**
     * Creates the ConnectivityManager from mContext on first use; any exception from the Wi-Fi
     * lookup yields null, which getNetworkState treats as not connected.
     */
    private NetworkInfo getNetworInfo() {
        if (null == mManager) {
            mManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo wifiNetworkInfo = null;
        try {
            wifiNetworkInfo = mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {

        }

        return wifiNetworkInfo;
    }

    /**
     * Runs in the background task: inserts first, then refreshes the shared mState, and only on
     * Wi-Fi asks the service for action 4.
     */
    private void insertOptStatDb(String key, String value, String type, String version, int flag) {
        insertStatDb(key, value, type, version, flag);
        // 得到新的网络状态
        mState = getNetworkState(mContext);
        boolean isWifi = (mState == WIFI_NETWORK_TYPE);

        if (isWifi) {
            sendCheckOptReport();
        }
    }

    private void sendCheckOptReport() {
        try {
            Intent intent = new Intent();
            intent.setClassName(mContext, "com.tencent.tms.engine.statistics.QubeStatService");
            intent.putExtra("extres_stat_action", 4);
            mContext.startService(intent);
        } catch (Exception e) {
            QRomLog.e(TAG, "sendCheckOptReport " + e.getMessage());
        }
    }

    /**
     * Synchronized on the instance so concurrent background tasks write rows one at a time; with
     * no context it returns without writing, and any insert error is logged and the row dropped.
     */
    private synchronized void insertStatDb(String key, String value, String type, String version,
            int flag) {

        if (null == mContext) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("stat_key", key);
            values.put("stat_value", value);
            values.put("stat_data_type", type);
            values.put("stat_value", value);
            values.put("stat_module_version", version);

            // checkNewVersion picks the content-provider insert or the direct database helper;
            // both use the same URI for the flag.
            if (checkNewVersion(mContext)) {
                mContext.getContentResolver().insert(QCommonDbHelper.getUri(flag), values);
            } else {
                QCommonDbHelper dbHelper = QCommonDbHelper.getDbHelper(mContext);
                dbHelper.insert(QCommonDbHelper.getUri(flag), values);
            }

        } catch (Exception e) {
            QRomLog.e(TAG, "insertStatDb " + e);
        }
    }

    /**
     * The handler is created lazily on the main looper with callback. Each task is posted there
     * and then started as an AsyncTask, so the AsyncTask is always created on the main thread
     * whatever thread called execute, and the task body runs in the background.
     */
    private static void execute(final Runnable task) {
        if (sStatHandler == null) {
            sStatHandler = new Handler(Looper.getMainLooper(), callback);
        }

        sStatHandler.post(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        task.run();
                        return null;
                    }
                }.execute();
            }
        });
    }

    public static void setCloseAll(Context context, boolean open) {
        // open is inverted on purpose here. The inverted value goes to the stored close-all flag,
        // while open itself goes to setCrashReportAble and decides whether the ANR monitor starts or stops.
        boolean closeAll = !open;
        // The stored flag is written later through execute, while the crash and ANR switches below
        // take effect at once.
        cloaseAllStatChanger(context, closeAll);
        CrashReport.setCrashReportAble(open);
        if (open)
        {
            ANRReport.startANRMonitor(context);
        }
        else
        {
            ANRReport.stopANRMonitor();
        }
    }

    private static void cloaseAllStatChanger(final Context context, final boolean closeAll) {
        execute(new Runnable() {
            @Override
            public void run() {
                setUserActionCloseAll(context, closeAll);
            }
        });
    }

    /**
     * Acts only when the stored flag differs: writes it and, if QubeStatService is running, sends
     * action 3; when the service is not running nothing is sent.
     */
    private static void setUserActionCloseAll(Context context, boolean closeAll) {
        QRomLog.d("UserStatActionManager", "Service Name is " + QubeStatService.class.getName());
        boolean isStateChanger = UserStatActionManager.getCloseAll(context) != closeAll;
        if (isStateChanger) {
            UserStatActionManager.setCloseAll(context, closeAll);
            boolean isActive = PublicDeviceUtils.isServiceActive(context, QubeStatService.class
                    .getName());
            if (isActive) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(context, "com.tencent.tms.engine.statistics.QubeStatService");
                    intent.putExtra("extres_stat_action", 3);
                    context.startService(intent);
                } catch (Exception e) {
                    QRomLog.e(TAG, "setUserActionCloseAll " + e.getMessage());
                }
            }
        }
    }

    /**
     * Queues checkReadyReport so its database and network checks run in the background.
     */
    public static void triggerReadyReport(final Context context) {
        execute(new Runnable() {
            @Override
            public void run() {
                UserStatAction.checkReadyReport(context);
            }
        });
    }

    /**
     * Schedules the first-report timer if due, refreshes mState, and on Wi-Fi asks for an upload
     * (action 1) once 4 hours have passed since the stored report time or the row count reaches
     * mStatTotal. Example: stored time T, now T plus 3 hours with 1200 rows, upload through the
     * count; T plus 5 hours with 10 rows, upload through the time, and the count query is skipped
     * by short-circuit.
     */
    private static void checkReadyReport(Context context) {
        boolean isNet = false;
        QRomLog.e(TAG, "checkReadyReport");
        // 如果是第一次上报，就设置个定时器
        checkFirstReport(context);
        // isNet is never set, so without an instance isWifi stays true and the time and count
        // checks still run.
        boolean isWifi = (!isNet);
        if (sInstance != null) {
            mState = sInstance.getNetworkState(context);
            isWifi = (mState == WIFI_NETWORK_TYPE);
        }

        if (isWifi) {
            boolean separateTime = false;
            // 首先判断是不是四个小时
            long lastReportTime = UserStatActionManager.getReportTime(context);

            // A zero time means none is stored: the current time is saved and this call does not
            // upload.
            if (lastReportTime == 0) {
                // 起始时间
                UserStatActionManager.setReportTime(context);
                separateTime = false;
            } else {
                long separate = System.currentTimeMillis() - lastReportTime;
                // 14400000 ms is 4 hours; a gap of exactly 4 hours counts as elapsed.
                separateTime = !(separate < 14400000L);
            }

            if (separateTime || checkTotalCount(context)) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(context, "com.tencent.tms.engine.statistics.QubeStatService");
                    intent.putExtra("extres_stat_action", 1);
                    context.startService(intent);
                } catch (Exception e) {
                    QRomLog.e(TAG, "checkReadyReport" + e.getMessage());
                }
            }
        }
    }

    // ---------------------------------------------//

    private static boolean isFirstReport = true;

    /**
     * Both the in-memory flag and the stored flag must be set. The message holds the context and
     * fires 120000 ms (2 minutes) later, when callback calls report; the in-memory flag is cleared
     * only after scheduling and is never reset, so at most one timer is set while the class stays
     * loaded.
     */
    private static void checkFirstReport(Context context) {
        try {
            QRomLog.i(TAG, "checkFirstReport");
            if (isFirstReport && UserStatActionManager.getFirstReport(context)) {
                // 初始化第一次
                Message message = new Message();
                message.what = FIRST_REPORT_MSG;
                message.obj = context;
                if (sStatHandler == null) {
                    sStatHandler = new Handler(Looper.getMainLooper(), callback);
                }
                sStatHandler.sendMessageDelayed(message, 120000L);
                isFirstReport = false;
                QRomLog.i(TAG, "send wait first report!");
            }
        } catch (Exception e) {
            QRomLog.e(TAG, "checkFirstReport exception " + e.getMessage());
        }
    }

    /**
     * Unlike checkReadyReport, it needs only some connection, not Wi-Fi, and sends action 1
     * without time or count checks.
     */
    private static void report(Context context) {
        try {
            QRomLog.i(TAG, "report");
            if (RemoteUtil.isNetWorkConnected(context)) {
                Intent intent = new Intent();
                intent.setClassName(context, "com.tencent.tms.engine.statistics.QubeStatService");
                intent.putExtra("extres_stat_action", 1);
                context.startService(intent);
                QRomLog.i(TAG, "net is ok, report stat now!");
            }
        } catch (Exception e) {
            QRomLog.e(TAG, "report" + e.getMessage());
        }
    }

    /**
     * Runs on the caller's thread and acts only when the cached state is not Wi-Fi; if a fresh
     * check finds Wi-Fi, it updates mState and sends action 4. When mState already says Wi-Fi,
     * nothing is sent.
     */
    public static void checkOptReport() {
        // 当前不是wifi状态
        if (mState != WIFI_NETWORK_TYPE && sInstance != null) {
            mState = sInstance.getNetworkState();
            boolean isWifi = mState == WIFI_NETWORK_TYPE;

            if (isWifi) {
                sInstance.sendCheckOptReport();
            }
        }
    }

    /**
     * Handles only FIRST_REPORT_MSG and returns true for every message, so the handler's own
     * handleMessage is never reached; posted Runnables run directly and skip this callback.
     */
    static Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FIRST_REPORT_MSG:
                    report((Context) msg.obj);
                    break;
            }

            return true;
        }
    };

    // 检测数据量大小
    private synchronized static boolean checkTotalCount(Context context) {
        // Reads the first row of a count(*) query on the getUri(0) store under the class lock:
        // 1000 rows gives true and 999 gives false with the default threshold. A null cursor or an
        // error gives false.
        boolean overTotal = false;

        Cursor cursor = UserStatActionManager.getReportCurstor(context, QCommonDbHelper
                .getUri(0), COUNT_PROJECTION, null, null,
                null);
        if (cursor != null) {
            try {
                // Only the first row is read; the loop exits after it.
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    overTotal = (count >= mStatTotal) ? true : false;
                    QRomLog.d("UserStatActionManager", "count size is, " + count);
                    break;
                }
            } catch (Exception e) {
                handleCatchException(e, "checkTotalCount Exception", null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        return overTotal;
    }

    /**
     * Sends action 1 at once, with no network, time or count checks.
     */
    public static void immediatelyReport(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName(context, "com.tencent.tms.engine.statistics.QubeStatService");
            intent.putExtra("extres_stat_action", 1);
            context.startService(intent);
        } catch (Exception e) {
            QRomLog.e(TAG, "immediatelyReport" + e.getMessage());
        }
    }

    /**
     * Action 2 asks the service to reset the QIMEI; getQIMEI calls this after a failed lookup.
     */
    private static void resetQimei(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName(context, "com.tencent.tms.engine.statistics.QubeStatService");
            intent.putExtra("extres_stat_action", 2);
            context.startService(intent);
        } catch (Exception e) {
            QRomLog.e(TAG, "resetQimei" + e.getMessage());
        }
    }

    @Override
    public byte[] getCrashExtraData(boolean isNative, String errorType, String errorMessage,
            String stackTrace, int pid, long processExitTime) {
        byte[] row = new byte[10010];
        for (int i = 0; i < 10000; i++) {
            row[i] = (byte) i;
        }
        return row;
    }

    /**
     * Builds the collector once under the class lock, then collects with mContext; any failure is
     * logged and an empty string is returned.
     */
    @Override
    public String getCrashExtraMessage(boolean isNative, String errorType, String errorMessage,
            String stackTrace, int pid, long processExitTime) {
        String msg = "";

        try {
            synchronized (UserStatAction.class) {
                if (collector == null) {
                    collector = new ExtraMsgCollector();
                }
            }
            msg = collector.getExtraMsg(mContext);
        } catch (Exception e) {
            QRomLog.e(TAG, "getCrashExtraMessage, " + e);
        }

        return msg;
    }

    @Override
    public void onCrashHandleStart(boolean isNative) {
        String processTag = isNative ? "Native" : "Java";
        QRomLog.i(TAG, processTag + " handle start");
    }

    private ExtraMsgCollector collector;

    /**
     * Only logs whether a native or Java crash was handled and returns true.
     */
    @Override
    public boolean onCrashHandleEnd(boolean isNative) {
        String processTag = isNative ? "Native" : "Java";
        QRomLog.i(TAG, processTag + " handle end");

        return true;
    }

    /**
     * Returns true without reading any argument.
     */
    @Override
    public boolean onCrashSaving(boolean isNative, String errorType, String errorMessage,
            String stackTrace, int pid, long processExitTime, String sdkVersion, String sdkId,
            String userId) {

        return true;
    }

    /**
     * -1 means the version code is not read yet; if the package lookup throws, it stays -1 and the
     * next call tries again.
     */
    private static int iCurrentVersion = -1;

    private static boolean runningHost = false;

    private static Handler sStatHandler = null;

    /**
     * Returns true when running inside the host, or when the installed package
     * version code is at least 64160708.
     */
    public static boolean checkNewVersion(Context context) {
        // The outcome is cached: once the host class is found, or the version is read, later calls
        // skip detection. Example: version code 64160707 gives false and 64160708 gives true; any
        // exception gives false.
        try {
            synchronized (UserStatAction.class) {
                if (iCurrentVersion == -1 && !runningHost) {
                    runningHost = runningHost(context);
                    if (!runningHost) {
                        iCurrentVersion = QubePackageManager.getPackageInfo(context,
                                context.getPackageName(), 0).versionCode;
                    }
                }
            }

            if (runningHost) {
                return true;
            } else {
                boolean bCanUse = iCurrentVersion >= 64160708;
                QRomLog.i(TAG, "iCurrentVersion is " + iCurrentVersion);
                return bCanUse;
            }
        } catch (Exception e) {
            QRomLog.e(TAG, "checkNewVersion " + e);
            return false;
        }

    }

    /**
     * True only when the context's class loader can load the launcher class; any loading exception
     * gives false.
     */
    private static boolean runningHost(Context context) {
        boolean bRet = true;
        Class<?> clazz = null;

        try {
            clazz = context.getClassLoader().loadClass("com.tencent.qlauncher.home.LauncherManagerRefined");
        } catch (Exception e) {

        }
        bRet = (clazz != null);

        return bRet;
    }

    /**
     * Acts only on a real change of the cached state: a change into Wi-Fi queues
     * triggerReadyReport, and a change elsewhere only updates mState. It reads the state through
     * mContext, not the broadcast's context.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int newState = getNetworkState();
            if (newState != mState) {
                mState = newState;
                boolean isWifi = (mState == WIFI_NETWORK_TYPE);

                if (isWifi) {
                    triggerReadyReport(context);
                }
            }
        }
    };
    
    /**
     * mState is set before the receiver is registered, so the first broadcast is compared against
     * a current value.
     */
    private UserStatAction(Context context) {
        mContext = context;
        mManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mState = getNetworkState(context);
        registerNetWork();
    }

    private void registerNetWork() {
        try {
            // Connectivity changes are only listened for in the tcm service process.
            String curProcessName = RemoteUtil.getProcessName();
            // If getting the process name or registering fails, the error is logged and mState is
            // then refreshed only by explicit checks.
            if (TCM_PROCESS_NAME.equals(curProcessName)) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                mContext.registerReceiver(mReceiver, filter);
            }
        } catch (Exception e) {
            QRomLog.e(TAG, "registerNetWork exception");
        }
    }

}

/*
 * Sends a feedback report in the background and, separately, pulls system logs from a flat list of
 * master and slave devices. uploadLog runs doUpload on a new thread, which sends through
 * StatisticConfigure or LogCleaner depending on AppConfig.useStatisticsUpload.
 * startFirmwareDownload starts one chain per master: fetch its syslog, wait 6 seconds, download
 * the file, then fetch its slaves one by one on a worker thread. The chains share callback,
 * deviceList, totalCount and finishedCount, and whichever event brings finishedCount up to
 * totalCount decides whether the caller gets onSuccess or onFailure.
 */
package com.galsaza.action.log;

import android.os.Handler;
import android.os.Looper;

import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.model.OnUpLoadLogListener;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.action.log.firmware.SysLogFetcher;
import com.galsaza.action.log.firmware.SysLogFetcher.SysLogCallback;
import com.galsaza.action.log.upload.LogCleaner;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FileUtils2;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogUploader {

    private static LogUploader instance;
    /**
     * Set by startFirmwareDownload and read by every chain when it reports; uploadLog uses its own
     * parameter instead.
     */
    UploadCallback callback;

    private LogUploader() {

    }

    /**
     * 单例
     */
    public synchronized static LogUploader getInstance() {
        // The single instance is created on the first call, so every firmware download reuses the
        // same counters and callback field.
        if (instance != null) {
            return instance;
        } else {
            synchronized (LogUploader.class) {
                if (instance == null) {
                    instance = new LogUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so the delayed runnable in scheduleMasterLogFetch runs on the main
     * thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * totalCount is the size of the device list, masters and slaves together, and finishedCount
     * goes up once per device done or failed. Example: master A with slaves A1 and A2, plus master
     * B with none, gives totalCount 4.
     */
    private int finishedCount = 0;
    private int totalCount = 0;

    /**
     * findSlaves scans this list to pair slaves with their master.
     */
    List<DeviceInfoParam> deviceList = null;

    /**
     * log 上传回调接口
     */
    public interface UploadCallback {
        /**
         * The firmware path calls onSuccess with null, so implementations must accept a null
         * response.
         */
        public void onSuccess(HttpResponse o);

        public void onFailure(Exception error);
    }

    /**
     * 开始下载固件log，逐个下载
     */
    public void startFirmwareDownload(List<DeviceInfoParam> firmwareList, UploadCallback uploadCallback) {
        // Each call replaces the callback and resets the counters that all running chains report
        // to.
        this.callback = uploadCallback;

        this.deviceList = firmwareList;
        // A null or empty list fails at once without contacting any device.
        if (this.deviceList != null && deviceList.size() > 0) {
            totalCount = deviceList.size();
            finishedCount = 0;

            AppLogger.log("FEEDBACK", "start download " + totalCount + " firmware log.");
            for (int i = 0; i < totalCount; i++) {
                DeviceInfoParam info = deviceList.get(i);
                // Only masters start a chain; slave entries are reached through downloadSlaveLogs
                // after their master's download succeeds.
                if (info.isbMasterDev()) {
                    SysLogFetcher.getMasterSysLog(info, countingSlavesOnFailure(info, masterCallback));
                }
            }
        } else {
            AppLogger.log("FEEDBACK", "firmware size is 0");
            if (this.callback != null) {
                this.callback.onFailure(new Exception("firmware size is null"));
            }
        }
    }

    /**
     * log上传
     */
    public void uploadLog(LogInfoItem logInfo, UploadCallback callback) {
        final LogInfoItem logInfoItem = logInfo;
        final UploadCallback upload = callback;

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // AppLogger.reset runs only on the first upload in this singleton's lifetime.
                if (firstRun) {
                    firstRun = false;
                    AppLogger.reset();
                }
                try {
                    // An exception from doUpload is printed and LogCleaner.clean runs, but this
                    // catch never calls the callback.
                    Thread.sleep(100);
                    doUpload(logInfoItem, upload);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogCleaner.clean();
                }
            }
        };
        new Thread(runnable).start();
    }

    boolean firstRun = true;

    /**
     * 执行上传
     */
    private void doUpload(LogInfoItem logInfo, final UploadCallback callback) {
        // With the statistics upload, a parameter map carrying the email body and the logs
        // directory goes to the library; otherwise LogCleaner.upload sends logInfo.
        if (AppConfig.useStatisticsUpload) {
            Map<String, String> paramaters = new HashMap<String, String>();
            paramaters.put("osType", "android");
            paramaters.put("logType", logInfo.issueType);
            paramaters.put("uuid",
                    WAApplication.instance.selectedDevice == null ? "unknow"
                            : WAApplication.instance.selectedDevice.devStatus.uuid);
            paramaters.put("project", logInfo.appName);
            paramaters.put("formatVersion", "1");
            paramaters.put("EMAIL_MSG", LogUtils2.buildEmailBody(logInfo));
            paramaters.put("FILE_PATH", LogUtils2.LOGS_DIR);
            StatisticConfigure.beginUpload(paramaters, new OnUpLoadLogListener() {

                @Override
                public void onSuccess(String response) {
                    // The local logs directory is deleted only after a successful statistics
                    // upload; on failure the files are kept.
                    FileUtils2.deletePath(LogUtils2.LOGS_DIR);
                    HttpResponse h1 = new HttpResponse();
                    h1.body = response;
                    if (callback != null) {
                        callback.onSuccess(h1);
                    }
                }

                @Override
                public void onFaile(Exception error) {
                    if (callback != null)
                        callback.onFailure(error);
                }
            });
        } else {
            LogCleaner.upload(logInfo, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);

                    // A null result is turned into a failure, which also runs LogCleaner.clean
                    // before telling the caller.
                    if (o == null) {
                        onFailure(new Exception("error"));
                        return;
                    }
                    HttpResponse h1 = (HttpResponse) o;
                    if (h1 == null) {
                        onFailure(new Exception("error"));
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess(h1);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    LogCleaner.clean();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            });
        }
    }

    /**
     * 获取主设备syslog的回调
     */
    SysLogCallback masterCallback = new SysLogCallback() {

        @Override
        public void onSuccess(DeviceInfoParam info) {
            // A fetched master syslog only schedules the delayed download, and no count changes
            // yet.
            AppLogger.log("FEEDBACK", "getsyslog Success.");
            scheduleMasterLogFetch(info);
        }

        @Override
        public void onFailure(Throwable error) {
            // A failed master counts as one finished item. Its slaves are counted by the
            // per-master callback before this runs.
            AppLogger.log("FEEDBACK", "getsyslog Failed: " + error.getMessage());

            // Example with total 4: A fails, its wrapper adds its 2 slaves and this adds 1, giving
            // 3, so nothing is reported until B finishes.
            finishedCount++;
            if (finishedCount >= totalCount) {
                if (callback != null) {
                    callback.onFailure(new Exception(error));
                }
            }
        }
    };

    /**
     * Runs after a master's log file download; success counts the master and moves on to its
     * slaves.
     */
    SysLogCallback downloadCallback = new SysLogCallback() {

        @Override
        public void onSuccess(DeviceInfoParam info) {
            AppLogger.log("FEEDBACK", "download " + info.getMasterName() + " log success.");
            finishedCount++;
            // Continuing the example, B's success raises the count from 3 to 4, so the caller gets
            // onSuccess(null) even though A failed: the last event decides the outcome.
            if (finishedCount < totalCount) {
                downloadSlaveLogs(info);
            } else {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

        }

        @Override
        public void onFailure(Throwable error) {
            AppLogger.log("FEEDBACK", "download firmware log failed: " + error.getMessage());
            finishedCount++;
            // Same rule as the master failure: only the event that reaches totalCount reports.
            if (finishedCount >= totalCount) {
                if (callback != null) {
                    callback.onFailure(new Exception(error));
                }
            }
        }
    };

    private void scheduleMasterLogFetch(final DeviceInfoParam masterDevice) {

        // The 6000 ms wait is queued on the main looper rather than blocking a thread.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A master called "Living Room" gives master-LivingRoom-<yyyyMMdd_HHmmss>.log once
                // spaces are removed.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Date curDate = new Date(System.currentTimeMillis());
                String fileName = "master-" + masterDevice.getMasterName() + "-" + formatter.format(curDate) + ".log";
                fileName = fileName.replace(" ", "");
                // Wrapped again, so a failed download also counts this master's slaves.
                SysLogFetcher.fetchSysLog(fileName, masterDevice, countingSlavesOnFailure(masterDevice, downloadCallback));
            }
        }, 6000);
    }

    /** The callback, where a failed master also counts its slaves as finished, as they are never fetched. */
    private SysLogCallback countingSlavesOnFailure(final DeviceInfoParam master, final SysLogCallback callback) {
        return new SysLogCallback() {
            @Override
            public void onSuccess(DeviceInfoParam result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                // The slave count is added before delegating, so the inner onFailure compares a
                // total that already includes them.
                finishedCount += findSlaves(master).size();
                callback.onFailure(error);
            }
        };
    }

    /**
     * Matches non-master entries whose router equals the parent's uuid, the link collectDeviceList
     * sets. Returns null when deviceList is null or empty.
     */
    private List<DeviceInfoParam> findSlaves(DeviceInfoParam parent) {
        List<DeviceInfoParam> slaves = null;
        if (deviceList != null && deviceList.size() > 0) {
            slaves = new ArrayList<DeviceInfoParam>();
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceInfoParam item = deviceList.get(i);
                if (!item.isbMasterDev()) {
                    if (item.getRouter().equals(parent.getUuid())) {
                        slaves.add(item);
                    }
                }
            }
        }
        return slaves;
    }

    private void downloadSlaveLogs(final DeviceInfoParam masterDevice) {
        // An empty slave list starts no thread, leaving the count to other chains.
        final List<DeviceInfoParam> slaves = findSlaves(masterDevice);
        if (slaves != null) {
            if (slaves.size() > 0) {
                // A separate thread is used because fetchSlaveLogs blocks 6 seconds per slave.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log("FEEDBACK",
                                "download " + masterDevice.getMasterName() + " slave device log start++++");
                        fetchSlaveLogs(slaves);
                        AppLogger.log("FEEDBACK",
                                "download " + masterDevice.getMasterName() + " slave device log end----");
                    }
                }).start();
            }
        }
    }

    private void fetchSlaveLogs(List<DeviceInfoParam> slaves) {
        if (slaves != null) {
            int size = slaves.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    DeviceInfoParam info = slaves.get(i);
                    // Each slave is handled in turn: request its syslog, wait 6 seconds, then
                    // download it under a timestamped name. The counter rises whatever happened,
                    // since neither call's result is checked.
                    SysLogFetcher.getSlaveSysLog(info);

                    try {
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                    // Example: master "Living Room" and slave "Kitchen" give
                    // slave-LivingRoom-Kitchen-<timestamp>.log.
                    String fileName = "slave-" + info.getMasterName() + "-" + info.getSlaveName() + "-"
                            + formatter.format(curDate) + ".log";
                    fileName = fileName.replace(" ", "");
                    SysLogFetcher.downloadSysLog(fileName, info);

                    AppLogger.log("FEEDBACK", "download slave device " + info.getSlaveName() + " log success.");
                    finishedCount++;
                    // Reaching totalCount here always reports success, even if earlier devices
                    // failed.
                    if (finishedCount >= totalCount) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                }
            }
        }
    }
}

/*
 * Drives a device firmware update over HTTP. setUpdateTime sends an update window after converting
 * its local HH:mm bounds to UTC. startUpdate and startUpdateWithIndex call onStart, then send a
 * start command. On a non-null reply they hand off to an UpdateStatusPoller, which waits one
 * second, queries the device status, and re-queries from its own callback. Polling ends when a
 * reply reaches a final status, stays idle past a timeout, or is preceded by repeated request
 * failures; the outcome goes to the UpgradeListener.
 */
package com.galsaza.action.firmware;

import com.galsaza.action.command.DeviceCommands;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FirmwareUpdate {
    public static boolean enabled = true;
    private static volatile boolean updating;

    static {
        updating = false;
    }

    // 设置升级时间段，起止时间先转换为UTC
    public static void setUpdateTime(DeviceItem device, String startTime, String endTime, HttpClient.ResultCallback cb) {
        HttpClient client = HttpClient.getClient(device);
        String start = toUtcTime(startTime);
        String stop = toUtcTime(endTime);
        // Both bounds must already be in UTC when they go into the device command. The raw reply
        // is passed straight to cb without being parsed.
        String url = DeviceCommands.buildNamedPairCommand(device, start, stop);
        client.get(url, cb);
    }

    // 开始升级
    private static void requestUpdateEntry(DeviceItem item, EmptyResultCallback cb) {
        HttpClient client = HttpClient.getClient(item);
        String command = DeviceCommands.buildGroupStatusCommand(item);
        AppLogger.log("FIRMWARE-UPDATE", "onUpdteStart  entry url==>" + command);
        client.get(command, cb);
    }

    private static void requestUpdateWithIndex(DeviceItem item, int index, EmptyResultCallback cb) {
        HttpClient client = HttpClient.getClient(item);
        String url = DeviceCommands.buildGroupStatusCommand(item);
        AppLogger.log("FIRMWARE-UPDATE", "onUpdateStart url= " + url);
        client.get(url, cb);
    }

    // 查询设备升级状态
    private static void requestUpdateStatus(DeviceItem item, EmptyResultCallback cb) {
        HttpClient client = HttpClient.getClient(item);
        // Uses a different command from the two start requests. Its reply body is what
        // FirmwareStatus.parse reads on each poll.
        String url = DeviceCommands.buildRouteStatusCommand(item);
        AppLogger.log("FIRMWARE-UPDATE", "getMvRomDownloadStatus url==>" + url);
        client.get(url, cb);
    }

    /**
     * onStart fires synchronously before any request, so a listener sees it even when the start
     * request later fails. The listener may be null, and every callback here checks for that.
     */
    public static void startUpdate(final DeviceItem item, final UpgradeListener listener) {
        updating = false;

        if (listener != null) {
            listener.onStart();
        }

        requestUpdateEntry(item, new EmptyResultCallback() {

            @Override
            public void onSuccess(Object data) {
                // A null reply goes through onFailure, so every failed start reaches the listener
                // by one path.
                if (data == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse resp = (HttpResponse) data;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.log("FIRMWARE-UPDATE", "onUpdteStart sucess==>" + resp.body);
                // Each successful start builds a new poller with its own counters, statuses and
                // timer. Nothing from an earlier session carries over.
                UpdateStatusPoller poller = new UpdateStatusPoller(item, listener);
                // The first check sleeps one second on the thread running this callback before the
                // status request goes out.
                poller.scheduleCheck();
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.log("FIRMWARE-UPDATE", "onUpdteStart failed " + e.getMessage());
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Follows the same flow as startUpdate: onStart, null checks, then hand-off to a new poller.
     * The only difference is that the start request goes through requestUpdateWithIndex.
     */
    public static void startUpdateWithIndex(DeviceItem item, int id, UpgradeListener listener) {
        updating = false;
        if (listener != null) {
            listener.onStart();
        }
        requestUpdateWithIndex(item, id, new EmptyResultCallback() {

            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse resp = (HttpResponse) data;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                AppLogger.log("FIRMWARE-UPDATE", "onUpdateStart onSuccess " + resp.body);
                UpdateStatusPoller poller = new UpdateStatusPoller(item, listener);
                poller.scheduleCheck();
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.log("FIRMWARE-UPDATE", "onUpdteStart failed " + e.getMessage());
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    // 本地时间 HH:mm 转换为 UTC 时间
    private static String toUtcTime(String time) {
        // TimeZone falls back to GMT for an ID it does not recognise, so this zone has zero offset
        // either way.
        TimeZone utc = TimeZone.getTimeZone("UTC+0");// UTC+0/GMT
        TimeZone local = TimeZone.getDefault();
        // Parsing only HH:mm places the time on the epoch date, 1 January 1970, so the default
        // zone's offset for that date is what the parse applies.
        SimpleDateFormat utcFormat = new SimpleDateFormat("HH:mm");
        utcFormat.setTimeZone(utc);

        SimpleDateFormat localFormat = new SimpleDateFormat("HH:mm");
        localFormat.setTimeZone(local);

        Date localDate = null;
        try {
            // In a zone fixed at UTC+8 with no daylight time, "14:05" parses to 06:05 UTC and
            // utcFormat prints "06:05".
            localDate = localFormat.parse(time);
            // In zones that use daylight time, the parsed time is converted with the offset in
            // effect today rather than the offset on the parsed date, and the minutes are kept.
            if (local.useDaylightTime()) {
                long parsedMillis = localDate.getTime();
                // Suppose a zone's offset was +1h on the epoch date and is +2h today. "08:00"
                // parses to 07:00 UTC; adding 1h and subtracting 2h gives 06:00, which is 08:00 at
                // today's offset.
                localDate = new Date(parsedMillis + local.getOffset(parsedMillis)
                        - local.getOffset(System.currentTimeMillis()));

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return utcFormat.format(localDate);
    }

    /**
     * Holds one polling session: the consecutive failure count, a two-minute idle limit, when the
     * status last changed, and the last two parsed replies. checkStatus's callback calls
     * scheduleCheck again, so polling continues until a branch returns without doing so.
     */
    private static class UpdateStatusPoller {
        private int failureCount;
        private long timeoutMillis;
        private long lastChangeTime;
        private long lastCheckTime;
        private DeviceItem device;
        private UpgradeListener listener;
        /**
         * previousStatus is the reply before currentStatus. The completion check reads it before
         * the two are shifted, so it compares the reply from two polls back with the newest one.
         */
        FirmwareStatus previousStatus;
        FirmwareStatus currentStatus;

        public UpdateStatusPoller(DeviceItem device, UpgradeListener listener) {
            this.failureCount = 0;
            // 60 × 1000 × 2 = 120000 ms. A status of 0 held that long counts as a timeout.
            this.timeoutMillis = 60 * 1000 * 2;
            this.lastChangeTime = 0;
            this.lastCheckTime = 0;
            this.device = device;
            this.listener = listener;
            // Set to the creation time, replacing the 0 above, so a device that reports only
            // status 0 times out two minutes after the poller was made.
            this.lastChangeTime = System.currentTimeMillis();
        }

        /**
         * An interrupted sleep only shortens the wait; the status check still runs.
         */
        public synchronized void scheduleCheck() {
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
            }
            checkStatus();
        }

        private synchronized void checkStatus() {

            requestUpdateStatus(device, new EmptyResultCallback() {

                @Override
                public void onSuccess(Object data) {
                    if (data == null) {
                        onFailure(new Exception("err"));
                        return;
                    }
                    HttpResponse resp = (HttpResponse) data;
                    if (resp == null) {
                        onFailure(new Exception("err"));
                        return;
                    }
                    AppLogger.log("FIRMWARE-UPDATE", "doGetUpdateStatus onUpdateStatusChecking onSuccess " + resp.body);
                    // Any received reply resets the counter, so only consecutive request failures
                    // lead to the error below.
                    failureCount = 0;

                    FirmwareStatus firmwareStatus = FirmwareStatus.parse(resp.body);
                    // Both a body that does not parse and the literal "unknown command" (trimmed,
                    // any case) stop polling with onUnknownCommand. The null check must come first
                    // because later lines read firmwareStatus fields.
                    if (firmwareStatus == null || (resp.body != null && resp.body.trim().toLowerCase().equals("unknown command"))) {
                        AppLogger.log("FIRMWARE-UPDATE", "doGetUpdateStatus onUpdateStatusChecking onSuccess unknown command");
                        if (listener != null) {
                            listener.onUnknownCommand();
                        }
                        return;
                    }
                    // Example: replies A (count 3, dcount 3), then B, then C (count 0). When C
                    // arrives, previousStatus is A, so the update counts as completed and polling
                    // stops.
                    if (previousStatus != null && previousStatus.count > 0 && previousStatus.count == previousStatus.downloadCount && firmwareStatus.count == 0) {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                        AppLogger.log("FIRMWARE-UPDATE", "doGetUpdateStatus onUpdateStatusChecking onSuccess onCompleted");
                        return;
                    }
                    // Status 0 is the idle case. If no non-zero status has been seen for the
                    // timeout, onTimeout is reported and polling stops. Any non-zero status resets
                    // the timer instead.
                    if (firmwareStatus.status == 0) {
                        lastCheckTime = System.currentTimeMillis();
                        if ((lastCheckTime - lastChangeTime) >= timeoutMillis) {
                            AppLogger.log("FIRMWARE-UPDATE", "doGetUpdateStatus onUpdateStatusChecking  timeout");
                            lastChangeTime = System.currentTimeMillis();
                            if (listener != null) {
                                listener.onTimeout();
                            }
                            return;
                        }
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                    }

                    // The shift happens only after the completion and timeout checks, so the early
                    // returns above leave both stored statuses as they were.
                    previousStatus = currentStatus;
                    currentStatus = firmwareStatus;

                    // Status 6 reports completion, and statuses 2, 5 and 8 report onError; all
                    // four stop polling. Any other value, including 0 inside the timeout, reports
                    // onStatus and polls again after a one-second wait.
                    if (currentStatus.status == 6) {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    } else if (currentStatus.status == 2) { // MV_UP_STATUS_DOWNLOAD_FAILED
                        AppLogger.log("FIRMWARE-UPDATE", "doGetUpdateStatus onUpdateStatusChecking onSuccess " + "MV_UP_STATUS_DOWNLOAD_FAILED");
                        if (listener != null) {
                            listener.onError(firmwareStatus, resp.body);
                        }
                    } else if (currentStatus.status == 5) { // MV_UP_STATUS_WRITE_FAILED
                        AppLogger.log("FIRMWARE-UPDATE", "doGetUpdateStatus onUpdateStatusChecking onSuccess " + "MV_UP_STATUS_WRITE_FAILED");
                        if (listener != null) {
                            listener.onError(firmwareStatus, resp.body);
                        }
                    } else if (currentStatus.status == 8) {
                        if (listener != null) {
                            listener.onError(firmwareStatus, resp.body);
                        }
                    } else {
                        if (listener != null) {
                            listener.onStatus(firmwareStatus, resp.body);
                        }
                        scheduleCheck();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    AppLogger.log("FIRMWARE-UPDATE", "doGetUpdateStatus onUpdateStatusChecking onFailure " + e.getMessage());
                    // On the fourth consecutive failure with a listener present, onError(null,
                    // null) is reported and polling stops. Otherwise another check is scheduled.
                    failureCount++;
                    if (failureCount >= 4 && listener != null) {
                        listener.onError(null, null);
                        return;
                    }
                    scheduleCheck();
                }
            });

        }
    }
}

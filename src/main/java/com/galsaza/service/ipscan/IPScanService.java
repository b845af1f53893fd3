/*
 * Background service that looks for hosts on the Wi-Fi subnet answering on port 8819. It runs two
 * loops. A Timer periodically submits ResultWriter, which reloads the per-SSID cache file,
 * re-pings cached entries and IpCache hosts, and rewrites the file merged with registry devices.
 * ScanTask, on deviceExecutor, pings up to 40 neighbours of the local address. Hits go out as
 * IPSCAN_NOTIFY_DEVICE broadcasts, the action the service registers its own IPScanReceiver for.
 * Both loops idle while the app is in the background, halt once WifiHelper.isConnectedToDevice()
 * is true, and are restarted or stopped by EventBus Wi-Fi status events.
 */
package com.galsaza.service.ipscan;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.bravevan.library.smartlinkver2.easylink.core.NetUtils;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.WiFiCheckStatus;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.IpCache;
import com.galsaza.service.ipscan.model.ScanResult2;
import com.galsaza.service.ipscan.receiver.IPScanReceiver;
import com.galsaza.service.ipscan.util.IpScanHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.WifiInfoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自动扫描的后台服务
 */
public class IPScanService extends Service {


    /**
     * The scan timer.
     */
    private Timer scanTimer = null;

    /**
     * The scan receiver.
     */
    private IPScanReceiver scanReceiver = null;

    /**
     * 写入的线程
     */
    ResultWriter resultWriter = null;

    /**
     * Entries from the last cache read. Each ResultWriter run replaces the list and then prunes it
     * in place.
     */
    private List<ScanResult2> foundDevices = new ArrayList<ScanResult2>();

    private Executor scanExecutor;
    private Executor deviceExecutor;

    /**
     * Cleared by stopScanning. ScanTask checks it only at the top of each outer pass, so a pass
     * that is under way runs to its end or its next break.
     */
    private boolean scanning = true;

    /**
     * The ScanTask currently allowed to loop; older tasks end on their next check.
     */
    private volatile ScanTask activeScanTask = null;

    private final int port = 8819;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration is needed for onWiFiStatus to receive events.
        EventBus.getDefault().register(this);
        // Cache-file work and its pings use scanExecutor. ScanTask and its neighbour pings share
        // deviceExecutor, so the long-running loop holds one of that pool's threads.
        scanExecutor = createThreadPool();
        deviceExecutor = createThreadPool();
        IntentFilter filters = new IntentFilter();
        filters.addAction("IPSCAN_NOTIFY_DEVICE");
        scanReceiver = new IPScanReceiver();
        registerReceiver(scanReceiver, filters);
        startScanTimer();
        startScanThread();
    }

    private Executor createThreadPool() {
        // 8 core threads and a 512-slot queue. ThreadPoolExecutor adds threads up to 16 only once
        // the queue is full, and those extras die after 5 s idle.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(8, 16, 5, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(512)) {
            public void beforeExecute(Thread t, java.lang.Runnable r) {
                super.beforeExecute(t, r);
                // Renames the worker with its id and the active count at task start, for logs.
                t.setName("Thread " + t.getId() + " (Active: " + getActiveCount() + ")");
            }
        };
        // Runs when the queue is full and all 16 threads are busy. The queue is emptied except for
        // its oldest task, and the new task is dropped, since DiscardPolicy does nothing with it.
        threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy() {
            public void rejectedExecution(java.lang.Runnable r, ThreadPoolExecutor e) {
                Runnable front = e.getQueue().peek();
                BlockingQueue<Runnable> queue = e.getQueue();
                if (queue != null) {
                    queue.clear();
                    if (front != null)
                        queue.add(front);
                }
                AppLog.logger.debug("IPSCAN", "Thread pool saturated, discarding execution of '" + r.getClass()
                        + "', consider raising the maximum pool or queue size");
                super.rejectedExecution(r, e);
            }
        });
        return threadPool;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and the bus first, so no broadcast or event reaches a stopping
        // service.
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }
        EventBus.getDefault().unregister(this);
        if (resultWriter != null) {
            resultWriter.closeStreams();
            resultWriter = null;
        }
        // stopScanning only clears the flag; a running ScanTask notices it at its next check.
        stopScanTimer();
        stopScanning();
    }

    /**
     * Called when stopping scanning the network.
     */
    private void stopScanTimer() {
        if (scanTimer != null) {
            // The field keeps the cancelled Timer, so startScanTimer always builds a new one,
            // because a cancelled Timer cannot be rescheduled.
            scanTimer.cancel();
        }
    }

    private void startScanTimer() {
        scanTimer = new Timer();
        // First run after 1 s, then every 5 s with fixed delay. A late run pushes back the ones
        // after it.
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean inForeground = ((WAApplication) getApplication()).isAppInForeground();
                if (inForeground) {
                    scanNetwork();
                }
            }
        }, 1000, 5000);
    }


    /**
     * One ResultWriter instance is re-pointed at the current SSID's file and local address, then
     * submitted again on each tick.
     */
    private void scanNetwork() {
        if (WifiHelper.isWifiConnected()) {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (wm != null) {
                String ssid = wm.getConnectionInfo().getSSID();
                String localIp = NetUtils.intToIp(wm.getConnectionInfo().getIpAddress());
                File file = IpScanHelper.getCacheFile(ssid);
                // Skips the pass when there is no cache file for this SSID or the phone is
                // connected to a device.
                if (file != null && !WifiHelper.isConnectedToDevice() && scanExecutor != null) {
                    if (resultWriter == null) {
                        resultWriter = new ResultWriter(file, ssid, localIp);
                    }
                    resultWriter.updateSource(file, ssid, localIp);
                    scanExecutor.execute(resultWriter);
                }
            }
        }
    }


    private void startScanThread() {
        scanning = true;
        // Replacing the field makes any older ScanTask fail its identity check and exit on its
        // next loop test.
        activeScanTask = new ScanTask();
        deviceExecutor.execute(activeScanTask);
    }

    /**
     * Called when stopping scanning the network.
     */
    private void stopScanning() {
        scanning = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiStatus(WiFiCheckStatus item) {
        if (item != null) {
            // Status strings are compared exactly. Any other value leaves both loops as they are.
            if (item.getWifiStatus().equals("Connected")) {
                WifiInfoUtils.getIpAddress(WAApplication.instance.getApplicationContext());
                // Restarting replaces the active ScanTask, so an earlier one still sleeping ends at
                // its next loop check.
                stopScanTimer();
                stopScanning();
                startScanTimer();
                startScanThread();
            } else if (item.getWifiStatus().equals("Disconnnected")) {
                // Stops both loops; they stay stopped until a later connected status restarts
                // them.
                stopScanTimer();
                stopScanning();
            }
        }
    }

    /**
     * Long-running neighbour scan. Each pass probes the candidate list, pauses 3 s, then rebuilds
     * the list from the current local address.
     */
    private class ScanTask implements Runnable {

        @Override
        public void run() {
            List<String> address = buildCandidateIps();
            while (scanning && activeScanTask == this) {
                boolean inForeground = ((WAApplication) getApplication()).isAppInForeground();
                // While in the background, it waits 5 s and rechecks without probing or rebuilding
                // the list.
                if (!inForeground) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                AppLog.logger.info("IPSCAN", "SCAN THREAD RUNNING...");
                // A device connection stops the timer and this loop for good until onWiFiStatus
                // restarts them.
                if (WifiHelper.isConnectedToDevice()) {
                    stopScanTimer();
                    stopScanning();
                    break;
                }
                // An empty list means Wi-Fi is off, the local IP is blank, or a device is
                // connected. It retries after 3 s.
                if (address == null || address.isEmpty()) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    address = buildCandidateIps();
                    continue;
                }
                for (int i = 0; i < address.size(); i++) {
                    String ip = address.get(i);
                    if (WifiHelper.isConnectedToDevice()) {
                        stopScanTimer();
                        stopScanning();
                        // This break leaves only the for loop. The while test then sees scanning
                        // false and ends the task.
                        break;
                    }
                    String localIp = WifiInfoUtils.getIpAddress(WAApplication.instance.getApplicationContext());
                    // If the local address moved to another subnet, the rest of the pass is
                    // dropped, and the list is rebuilt after the 3 s pause.
                    if (!IpScanHelper.isSameSubnet(ip, localIp))
                        break;
                    probeHost(ip);
                    // Pauses after indices 0, 5, 10 and so on. A full 40-address pass sleeps 8 ×
                    // 3.3 s, about 26 s. Only the submission of pings is paced, since each ping
                    // runs on the pool.
                    if (i % 5 == 0) {
                        try {
                            Thread.sleep(3300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                address = buildCandidateIps();
            }
        }

        private List<String> buildCandidateIps() {
            List<String> result = new ArrayList<>();
            if (WifiHelper.isWifiConnected()) {
                String localIp = WifiInfoUtils.getIpAddress(WAApplication.instance.getApplicationContext());
                if (StringUtils.isBlank(localIp) || WifiHelper.isConnectedToDevice())
                    return result;
                int currentlyIp = Integer.parseInt(localIp.substring(localIp.lastIndexOf(".") + 1));
                String prefix = localIp.substring(0, localIp.lastIndexOf("."));
                for (int i = 1; i < 21; i++) {
                    int addr = currentlyIp + i;
                    int addr2 = currentlyIp - i;
                    if (addr < 254) {
                        result.add(prefix + "." + addr);
                    }
                    if (addr2 > 0) {
                        result.add(prefix + "." + addr2);
                    }
                }
            }
            return result;
        }

        private void probeHost(final String ip) {
            // Addresses already mapped to a device in the registry are not probed.
            if (DeviceRegistry.ipByUuid.containsValue(ip))
                return;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (IpScanHelper.pingHost(ip, port)) {
                        // Recording the reply in IpCache makes every later ResultWriter run
                        // re-ping this host.
                        IpCache.cache.put(ip, ip);
                        Intent intentx = new Intent("IPSCAN_NOTIFY_DEVICE");
                        intentx.putExtra("ip", ip);
                        sendBroadcast(intentx);
                    }
                }
            };
            deviceExecutor.execute(runnable);
        }
    }

    /**
     * Refreshes the per-SSID cache file. It re-pings what the file lists, then writes back a
     * deduplicated merge of file entries, IpScanHelper.devicesByUuid and registry devices.
     */
    private class ResultWriter implements Runnable {
        private File deviceFile;
        private String ssid;
        private String localIp;

        FileInputStream fileStream = null;
        InputStreamReader streamReader = null;
        BufferedReader lineReader = null;

        public ResultWriter(File deviceFile, String ssid, String localIp) {
            this.deviceFile = deviceFile;
            this.ssid = ssid;
            this.localIp = localIp;
        }

        public void updateSource(File deviceFile, String ssid, String localIp) {
            this.deviceFile = deviceFile;
            this.ssid = ssid;
            this.localIp = localIp;
        }

        @Override
        public void run() {
            // On any read error, readDeviceFile returns what it parsed so far, possibly an empty
            // list, which then replaces foundDevices.
            List<ScanResult2> array = readDeviceFile();
            if (array == null)
                return;
            else
                foundDevices = array;
            for (int i = 0; i < foundDevices.size(); i++) {
                ScanResult2 result = foundDevices.get(i);
                // The first cached entry outside the current subnet deletes the whole SSID file
                // and ends the run without rewriting it.
                if (!IpScanHelper.isSameSubnet(result.getIp(), localIp)) {
                    IpScanHelper.deleteCacheFile(ssid);
                    return;
                }
                if (TextUtils.isEmpty(result.getIp()))
                    continue;
                // Unknown uuids are pinged and broadcast with their uuids. For a known device at a
                // new address, the cached entry takes the registry IP.
                DeviceItem item = DeviceRegistry.getInstance().findDevice(result.getUuid());
                if (item == null) {
                    notifyDevice(result);
                } else if (!(result.getIp().equals(item.IP))) {
                    result.setIp(item.IP);
                }
            }
            // Every IpCache host is queued for a ping; notifyHost filters out other subnets.
            if (!IpCache.cache.isEmpty()) {
                Iterator<Map.Entry<String, String>> iter = IpCache.cache.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    notifyHost(key);
                }
            }
            StringBuffer context = new StringBuffer();
            // Counts how many times each uuid has been written or taken from the registry; a count
            // above 0 blocks further lines for that uuid.
            Map<String, Integer> foundedDeviceRegistry = new HashMap<>();

            StringBuffer deviceResult = new StringBuffer();
            // Registry devices are marked here first, so file entries with the same uuid are
            // dropped below.
            List<DeviceItem> deviceArrays = DeviceRegistry.getInstance().getAllDevices();
            if (!deviceArrays.isEmpty()) {
                for (int i = 0; i < deviceArrays.size(); i++) {
                    ScanResult2 result = new ScanResult2(deviceArrays.get(i).IP,
                            deviceArrays.get(i).uuid, deviceArrays.get(i).devStatus.uuid);
                    deviceResult.append(result.toString() + "\r\n");
                    foundedDeviceRegistry.put(result.getUuid(), 1);
                }
            }

            int foundDevicesArrayCount = foundDevices.isEmpty() ? 0 : foundDevices.size();
            if (!foundDevices.isEmpty()) {
                // Walks backwards so that removing index i never shifts entries still to be
                // visited. When the file lists a uuid twice, the later line is kept. Entries
                // missing an IP, uuid or stat uuid stay in the list but are not written.
                for (int i = foundDevicesArrayCount - 1; i >= 0 && i < foundDevices.size(); i--) {
                    ScanResult2 result = foundDevices.get(i);
                    Integer regIp = foundedDeviceRegistry.get(result.getUuid()) == null ? 0 : foundedDeviceRegistry.get(result.getUuid());
                    // If contains result uuid.
                    if (IpScanHelper.devicesByUuid.containsKey(result.getUuid()) || regIp > 0) {
                        foundDevices.remove(i);
                    } else {
                        foundedDeviceRegistry.put(result.getUuid(), ++regIp);
                        if ((!TextUtils.isEmpty(result.getIp())) && !TextUtils.isEmpty(result.getUuid()) && (!TextUtils.isEmpty(result.getStatUuid())))
                            context.append(result.toString() + "\r\n");
                    }
                }
            }
            // Adds devicesByUuid entries whose uuids were not already written or registered. File
            // entries with those uuids were removed above, so these lines replace them.
            if ((!IpScanHelper.devicesByUuid.isEmpty())) {
                Iterator<Map.Entry<String, ScanResult2>> iterator = IpScanHelper.devicesByUuid.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ScanResult2> iter = iterator.next();
                    ScanResult2 result = iter.getValue();
                    Integer regIp = foundedDeviceRegistry.get(result.getUuid()) == null ? 0 : foundedDeviceRegistry.get(result.getUuid());
                    if (regIp > 0)
                        continue;
                    if (!TextUtils.isEmpty(result.getIp()) && !TextUtils.isEmpty(result.getUuid()) && !TextUtils.isEmpty(result.getStatUuid())) {
                        context.append(result.toString() + "\r\n");
                    }
                }
            }

            // Output order is surviving file entries, then devicesByUuid extras, then registry
            // devices, each ending in CRLF. readDeviceFile reads back only lines with at least
            // three '@'-separated fields.
            context.append(deviceResult.toString());
            IpScanHelper.writeToFile(context.toString(), ssid);
        }

        /**
         * Used from onDestroy. readDeviceFile normally closes and nulls these streams itself in
         * its finally block.
         */
        private void closeStreams() {
            try {
                if (lineReader != null)
                    lineReader.close();
                if (streamReader != null)
                    streamReader.close();
                if (fileStream != null)
                    fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Skips lines without '@' or with fewer than three fields, and ignores any fields after
         * the third. Closing and nulling the streams in finally makes the next run reopen the file
         * from its start.
         */
        private List<ScanResult2> readDeviceFile() {
            List<ScanResult2> result = new ArrayList<ScanResult2>();
            try {
                if (fileStream == null) {
                    fileStream = new FileInputStream(deviceFile);
                }
                if (fileStream == null)
                    return result;
                if (streamReader == null) {
                    streamReader = new InputStreamReader(fileStream);
                }
                if (streamReader == null) {
                    fileStream.close();
                    return result;
                }
                if (lineReader == null) {
                    lineReader = new BufferedReader(streamReader);
                }
                if (lineReader == null) {
                    streamReader.close();
                    return result;
                }
                String str = "";
                while ((str = lineReader.readLine()) != null) {
                    if (!str.contains("@"))
                        continue;
                    String[] strArray = str.split("@");
                    if (strArray == null)
                        continue;
                    try {
                        if (strArray.length > 2)
                            result.add(new ScanResult2(strArray[0], strArray[1], strArray[2]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (lineReader != null) {
                        lineReader.close();
                        lineReader = null;
                    }
                    if (streamReader != null) {
                        streamReader.close();
                        streamReader = null;
                    }
                    if (fileStream != null) {
                        fileStream.close();
                        fileStream = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Pings a cached entry on scanExecutor and broadcasts its uuid and stat uuid along with
         * the IP when it answers.
         */
        private void notifyDevice(final ScanResult2 ip) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (IpScanHelper.pingHost(ip.getIp(), port)) {
                        Intent intentx = new Intent("IPSCAN_NOTIFY_DEVICE");
                        intentx.putExtra("ip", ip.getIp());
                        intentx.putExtra("uuid", ip.getUuid());
                        intentx.putExtra("statUUID", ip.getStatUuid());
                        sendBroadcast(intentx);
                    }
                }
            };
            scanExecutor.execute(runnable);
        }

        private void notifyHost(final String ip) {
            // The subnet is checked before queuing, and the registry check runs when the task
            // runs, so hosts registered meanwhile are skipped.
            if (!IpScanHelper.isSameSubnet(ip, localIp))
                return;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (DeviceRegistry.ipByUuid.containsValue(ip))
                        return;
                    if (IpScanHelper.pingHost(ip, port)) {
                        Intent intentx = new Intent("IPSCAN_NOTIFY_DEVICE");
                        intentx.putExtra("ip", ip);
                        sendBroadcast(intentx);
                    }
                }
            };
            scanExecutor.execute(runnable);
        }
    }
}

/*
 * Checks device online state in the background on a fixed pool of ten threads and reports through
 * a DeviceStatusListener. StatusQueryTask queries a batch of devices in one call, maps each
 * returned item to 2 (online) or 3 (offline) and reports the list in a single callback.
 * OnlineCheckTask asks one device with a "dev_online" request and reports one status. pendingIds
 * holds ids of devices under a single check, and each task removes its own id when it finishes.
 */
package cn.com.broadlink.sdk;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.result.BLControllerDNAControlResult;
import cn.com.broadlink.sdk.result.controller.BLQueryDeviceStatusResult;
import cn.com.broadlink.sdk.result.controller.StatusItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class DeviceStatusChecker {

    ControllerCore controller;
    ExecutorService executor;

    /**
     * 收到设备状态变化后会回调.
     */
    DeviceStatusListener listener;

    // 存放正在在线检测的设备.
    HashSet<String> pendingIds;

    public DeviceStatusChecker(ControllerCore controller, DeviceStatusListener listener) {
        this.controller = controller;
        this.listener = listener;
        // At most ten checks run at once, and further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(10);
        pendingIds = new HashSet<>();
    }

    public interface DeviceStatusListener {

        void onStatusChanged(String deviceId, int status);

        void onStatusListChanged(ArrayList<BLDNADevice> content);
    }


    final class StatusQueryTask implements Runnable {

        private ArrayList<BLDNADevice> devices = new ArrayList<>();
        private HashMap<String, BLDNADevice> devicesById = new HashMap<>();

        public StatusQueryTask(ArrayList<BLDNADevice> devices) {
            this.devices = devices;

            synchronized (devicesById) {
                for (BLDNADevice device : devices) {
                    devicesById.put(device.getDid(), device);
                }
            }
        }

        @Override
        public final void run() {
            final BLQueryDeviceStatusResult result = controller.queryDeviceStatus(devices);

            // A non-zero status skips the callback entirely, so no device in the batch is updated.
            if (result.getStatus() == 0) {
                ArrayList<BLDNADevice> changedDevices = new ArrayList<>();

                List<StatusItem> statusItems = result.getStatusItems();
                if (statusItems != null) {

                    for (StatusItem item : statusItems) {
                        // For example, onlineState 1 gives 2, while 0 or a negative value gives 3.
                        int status = item.getOnlineState() > 0 ? 2 : 3;
                        String id = item.getDid();

                        BLDNADevice device = devicesById.get(id);
                        // The state is written on the device object passed into the task, and that
                        // object is handed to the listener.
                        device.setState(status);
                        changedDevices.add(device);
                    }
                }

                // With status 0 but no items, the listener still receives an empty list.
                listener.onStatusListChanged(changedDevices);
            }
        }
    }


    final class OnlineCheckTask implements Runnable {

        private BLDNADevice device;

        public OnlineCheckTask(BLDNADevice device) {
            this.device = device;
        }

        @Override
        public final void run() {
            int status;
            BLControllerDNAControlResult result = controller.sendDeviceRequest(device.getDid(), null,
                    null, "dev_online", null);
            if (result.getStatus() == 0) {

                JSONObject param = result.getData();
                if (param != null) {
                    // A missing "online" field reads as false and is reported as 3.
                    status = param.optBoolean("online") ? 2 : 3;
                    listener.onStatusChanged(device.getDid(), status);
                }
            }
            // The id is removed whether or not the query succeeded, so the device can be checked
            // again.
            pendingIds.remove(device.getDid());
        }
    }
}

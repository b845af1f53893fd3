/*
 * Keeps an in-memory set of master devices keyed by uuid, plus static side maps from uuid to IP
 * and from status uuid to registry key. A single eagerly built instance holds an insertion-ordered
 * map behind a ReentrantLock. The add and remove methods change the map and the side maps together
 * under that lock; the full add path also posts unit-test events, sends the alarm default, reports
 * the device and notifies RightFragObservable. A thread started in the constructor reads a
 * snapshot every 8 seconds and sets the app's busy state.
 */
package com.galsaza.service;

import android.text.TextUtils;

import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.event.EventNotifier;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.upgrade.DeviceReporter;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventDevOnlineMessage;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventRebootMessage;
import com.galsaza.view.pagesdevcenter.device_unity_test.FragDevRebootUnitTest;

import config.AppConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

public class DeviceRegistry {
    public static ConcurrentHashMap<String, String> nameByUuid = new ConcurrentHashMap();
    public static boolean enabled = false;
    private static DeviceRegistry instance = new DeviceRegistry();
    public static ConcurrentHashMap<String, DeviceItem> itemsByUuid;
    public static ConcurrentHashMap<String, String> ipByUuid = new ConcurrentHashMap();
    /**
     * Maps devStatus.uuid to the key the device is stored under in devices; written and removed
     * only while AppConfig.trackStatusUuid is on and the status uuid is non-empty.
     */
    public static ConcurrentHashMap<String, String> upnpUuidByStatusUuid = new ConcurrentHashMap();
    PlayStatusPoller poller;
    /**
     * Insertion-ordered, so getAllDevices and getMasterDevices return devices in the order they
     * were added. Guard access with mutex; the poller reads it through getAllDevices.
     */
    private LinkedHashMap<String, DeviceItem> devices;
    private ReentrantLock mutex;

    // Checks every 8 seconds whether any known device is playing.
    private static class PlayStatusPoller extends Thread {
        private LinkedHashMap<String, DeviceItem> devices;
        private boolean running;

        public PlayStatusPoller(LinkedHashMap<String, DeviceItem> devices) {
            this.running = true;
            this.devices = devices;
        }

        public void requestStop() {
            this.running = false;
        }

        public void run() {
            super.run();
            while (this.running) {
                try {
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    // An interrupt is printed and ignored, so it cuts one wait short but does not
                    // end the loop; only requestStop does.
                    e.printStackTrace();
                }
                checkPlayStatus();
            }
        }

        private void checkPlayStatus() {
            // Copies the values to an array before scanning. The copy is taken under the registry
            // mutex, so an add or remove on another thread cannot interfere with it.
            DeviceItem[] array = DeviceRegistry.getInstance().getAllDevices().toArray(new DeviceItem[0]);
            boolean playing = false;
            int i = 0;
            while (i < array.length) {
                DeviceItem item = array[i];
                // Matches only the exact, case-sensitive text "PLAYING"; a null status or any
                // other value counts as not playing, and the scan stops at the first playing
                // device.
                if (item != null && item.devInfoExt.getDlnaPlayStatus() != null
                        && item.devInfoExt.getDlnaPlayStatus().equals("PLAYING")) {
                    playing = true;
                    break;
                }
                i++;
            }
            // Any one playing device makes the app busy: statuses STOPPED, PLAYING, null give true
            // after the second element, and an empty registry gives false.
            MenuSlideManager.getInstance().getPlayMediumState().setBusy(playing);
            if(playing){
                EventNotifier.getInstance().notifyPaused();
            }else{
                EventNotifier.getInstance().notifyPlaying();
            }
        }
    }

    static {
        itemsByUuid = new ConcurrentHashMap();
    }

    /**
     * Static fields are set in textual order, so this runs while ipByUuid, upnpUuidByStatusUuid
     * and itemsByUuid are still null; nothing here may use them.
     */
    private DeviceRegistry() {
        this.devices = new LinkedHashMap();
        this.mutex = new ReentrantLock();
        this.poller = null;
        if (poller == null) {
            this.poller = new PlayStatusPoller(this.devices);
            this.poller.start();
        }
    }

    public static DeviceRegistry getInstance() {
        return instance;
    }

    /**
     * Exposes the same reentrant mutex the registry methods take, so a caller can group several
     * calls and still call them on the same thread; each lock() needs a matching unlock().
     */
    public void lock() {
        this.mutex.lock();
    }

    public void unlock() {
        this.mutex.unlock();
    }

    /**
     * A null dev, or one whose pendSlave does not contain "master", is ignored with nothing
     * logged, stored or notified.
     */
    public void addDevice(String uuid, DeviceItem dev) {
        if (dev != null && dev.pendSlave.contains("master")) {
            this.mutex.lock();
            try {
                AppLog.AppLogger.log("UPNP-SEARCH", "-> add into upnpDevices  " + dev.ssidName + ", uuid-> " + uuid);
                // Keyed by the uuid argument while ipByUuid uses dev.uuid, so the two keys can
                // differ. Re-adding an existing key replaces the item but keeps its original
                // insertion position.
                this.devices.put(uuid, dev);
                ipByUuid.put(dev.uuid, dev.IP);
                if (AppConfig.trackStatusUuid && dev != null && dev.devStatus != null && !TextUtils.isEmpty(dev.devStatus.uuid)) {
                    upnpUuidByStatusUuid.put(dev.devStatus.uuid, uuid);
                }
                // Only the first device added after a reboot request posts this event, because the
                // flag is cleared right after posting.
                if (AppConfig.rebootUnitTestEnabled && FragDevRebootUnitTest.rebootPending) {
                    AppLog.AppLogger.log("UPNP-SEARCH", "-> RebootUnitTest Device Added");
                    EventRebootMessage rebootMessage = new EventRebootMessage(dev.IP, 4);
                    rebootMessage.setUpnp_uuid(dev.uuid);
                    org.greenrobot.eventbus.EventBus.getDefault().post(rebootMessage);
                    FragDevRebootUnitTest.rebootPending = false;
                }
                if (AppConfig.onOffLineUnitTestEnabled) {
                    AppLog.AppLogger.log("UPNP-SEARCH", "-> OnOffLineUnitTest Device Added");
                    EventDevOnlineMessage onlineMessage = new EventDevOnlineMessage();
                    onlineMessage.setDevIP(dev.IP);
                    onlineMessage.setStatus(4);
                    onlineMessage.setUuid(dev.uuid);
                    org.greenrobot.eventbus.EventBus.getDefault().post(onlineMessage);
                }
                DeviceCommands.sendAlarmDefault(dev);
                if (AppConfig.deviceReportEnabled) {
                    DeviceReporter.report(dev, "2:0", "5:0", null);
                }
            } finally {
                this.mutex.unlock();
            }
            RightFragObservable.getInstance().notifyDeviceAdded();
        }
    }

    /**
     * Same master check and map updates, keyed by item.uuid, but with no logging, test events,
     * alarm default, report or observer notice.
     */
    public void addDevice(DeviceItem item) {
        if (item != null && item.pendSlave.contains("master")) {
            this.mutex.lock();
            try {
                devices.put(item.uuid, item);
                ipByUuid.put(item.uuid, item.IP);
                if (AppConfig.trackStatusUuid && item.devStatus != null && !TextUtils.isEmpty(item.devStatus.uuid)) {
                    upnpUuidByStatusUuid.put(item.devStatus.uuid, item.uuid);
                }
            } finally {
                this.mutex.unlock();
            }
        }
    }

    /**
     * Observers are notified even when uuid was not present; then rm is null and the status-uuid
     * map is left as it was.
     */
    public void removeDevice(String uuid) {
        this.mutex.lock();
        try {
            AppLog.AppLogger.log("UPNP-SEARCH", "-> remove DeviceItemByuuid  " + uuid);
            DeviceItem rm = this.devices.remove(uuid);
            ipByUuid.remove(uuid);
            if (AppConfig.trackStatusUuid && rm != null && rm.devStatus != null && !TextUtils.isEmpty(rm.devStatus.uuid)) {
                upnpUuidByStatusUuid.remove(rm.devStatus.uuid);
            }
        } finally {
            this.mutex.unlock();
        }
        RightFragObservable.getInstance().notifyDeviceRemoved();
    }

    /**
     * Acts only when AppConfig.rebootUnitTestEnabled is set and the uuid is not blank. It drops
     * the device from this map, DlnaServiceManager and the model DeviceRegistry, fetching the
     * Device before removeDeviceByUuid so it can still be passed to the cling registry; ipByUuid
     * and the status-uuid map are left as they are.
     */
    public void removeAndUnregister(String uuid) {
        if(AppConfig.rebootUnitTestEnabled && !StringUtils.isBlank(uuid)) {
            devices.remove(uuid);
            DlnaServiceManager.getInstance().removeDevice(uuid);
            Device oldUpnpDevice = com.galsaza.model.DeviceRegistry.getInstance().findDevice(uuid);
            com.galsaza.model.DeviceRegistry.getInstance().removeDeviceByUuid(uuid);
            unregisterFromUpnp(oldUpnpDevice);
        }
    }

    /**
     * Does nothing when the cling registry is null or the device is null or of neither kind; a
     * failed removal is printed and swallowed.
     */
    private void unregisterFromUpnp(Device device) {
        Registry registry = WAApplication.instance.mainService.registry();
        if (registry != null) {
            try {
                if (device instanceof LocalDevice) {
                    registry.removeDevice((LocalDevice)device);
                }else if(device instanceof RemoteDevice) {
                    registry.removeDevice((RemoteDevice)device);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeDeviceSilently(String uuid) {
        this.mutex.lock();
        try {
            DeviceItem rm = this.devices.remove(uuid);
            ipByUuid.remove(uuid);
            if (AppConfig.trackStatusUuid && rm != null && (rm.devStatus != null && !TextUtils.isEmpty(rm.devStatus.uuid))) {
                upnpUuidByStatusUuid.remove(rm.devStatus.uuid);
            }
        } finally {
            this.mutex.unlock();
        }
    }

    /**
     * Uses an exact equals on "master", stricter than the contains check in addDevice, so an item
     * whose pendSlave only contains that text is stored but left out here.
     */
    public List<DeviceItem> getMasterDevices() {
        List<DeviceItem> masterDevices = new ArrayList();
        this.mutex.lock();
        for (DeviceItem dev : this.devices.values()) {
            if (dev.pendSlave.equals("master")) {
                masterDevices.add(dev);
            }
        }
        this.mutex.unlock();
        return masterDevices;
    }

    public boolean containsDevice(DeviceItem item) {
        return this.devices.containsKey(item.uuid);
    }

    // Looks up by the first key that matches the given uuid, otherwise by the uuid itself.
    public DeviceItem findDevice(String uuid) {
        // Keys are scanned in insertion order and the first one isSameUuid accepts wins, so with
        // keys "ab12cd" and "12" the query "12" resolves to "ab12cd". If none matches, as with a
        // blank argument, the raw argument is looked up.
        this.mutex.lock();
        for (String key : this.devices.keySet()){
             if(isSameUuid(uuid,key)){
                 uuid = key;
                 break;
             }
        }
        DeviceItem r = this.devices.get(uuid);
        this.mutex.unlock();
        return r;
    }

    // Strips the "uuid:" prefix and all dashes.
    public   String normalizeUuid(String uuid){
        String _uuid = uuid;
        // Blank input gives an empty string; "uuid:AB-12" becomes "AB12", case kept.
        if(StringUtils.isBlank(uuid)){
            return "";
        }
        if(uuid.contains("uuid:")){
            _uuid = uuid.replaceAll("uuid:","");
        }
        if(_uuid.contains("-")){
            _uuid = _uuid.replaceAll("-","");
        }
        return _uuid;
    }

    /**
     * Matches when either normalized, lower-cased value contains the other: "uuid:ab-CD" and
     * "ABCD12" become "abcd" and "abcd12", so the result is true.
     */
    public boolean isSameUuid(String uuid1, String uuid2) {
        if(StringUtils.isBlank(uuid1) || StringUtils.isBlank(uuid2)) return false;
        uuid1 = normalizeUuid(uuid1);
        uuid2 = normalizeUuid(uuid2);
        if(uuid1.toLowerCase().contains(uuid2.toLowerCase()) || uuid2.toLowerCase().contains(uuid1.toLowerCase())){
            return true;
        }
        return false;
    }

    /**
     * Each call returns a new list, so callers may change it freely, though the DeviceItem objects
     * are the ones the registry holds.
     */
    public List<DeviceItem> getAllDevices() {
        this.mutex.lock();
        List<DeviceItem> devs = new ArrayList();
        devs.addAll(this.devices.values());
        this.mutex.unlock();
        return devs;
    }

    public int getDeviceCount() {
        this.mutex.lock();
        try {
            int size = this.devices.size();
            return size;
        } finally {
            this.mutex.unlock();
        }
    }

    public boolean hasDevices() {
        return this.devices.size() > 0;
    }

    /**
     * Empties only the device map; ipByUuid, upnpUuidByStatusUuid and the observers are left
     * alone.
     */
    public void clearDevices() {
        this.mutex.lock();
        try {
            this.devices.clear();
        } finally {
            this.mutex.unlock();
        }
    }

    /**
     * Only sets the flag; the thread ends after its current sleep and one more check, and nothing
     * here starts a new one.
     */
    public void stopPoller() {
        if (this.poller != null) {
            this.poller.requestStop();
        }
    }
}

/*
 * Holds one process-wide map from a uuid string to its DeviceItem, guarded by a single
 * ReentrantLock that every accessor takes. Adds and removals notify RightFragObservable only after
 * the lock is released, so observers that call back into this class find it free. Clearing sends
 * no notice. Callers that need several reads to agree can wrap them in acquireLock and
 * releaseLock, because the same thread may take the lock again inside each method.
 */
package com.galsaza.service;

import com.galsaza.action.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/*
 * 从设备列表的管控
*/
public class DeviceGroupManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static DeviceGroupManager INSTANCE = new DeviceGroupManager();

    /**
     * LinkedHashMap keeps insertion order, so listings follow the order in which uuids were first
     * added. Putting an existing uuid again replaces the item but keeps its place.
     */
    private LinkedHashMap<String, DeviceItem> devicesByUuid;

    private ReentrantLock lock;

    private DeviceGroupManager() {
        devicesByUuid = new LinkedHashMap<String, DeviceItem>();
        lock = new ReentrantLock();
    }

    public static DeviceGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must be paired with releaseLock on the same thread. ReentrantLock throws
     * IllegalMonitorStateException when a thread that does not hold it unlocks.
     */
    public void acquireLock() {
        lock.lock();
    }

    public void releaseLock() {
        lock.unlock();
    }

    public void putDevice(String uuid, DeviceItem devItem) {
        lock.lock();
        AppLog.info("UPNP-SEARCH", "-> add slave into upnpDevices  " + devItem.ssidName + ", uuid-> " + uuid);

        try {
            devicesByUuid.put(uuid, devItem);
        } finally {
            lock.unlock();
        }

        // The notice is sent even when the uuid was already present and its item was only
        // replaced.
        RightFragObservable.getInstance().notifyDeviceAdded();
    }

    public void removeDevice(String uuid) {
        lock.lock();

        try {
            if (devicesByUuid.containsKey(uuid)) {
                devicesByUuid.remove(uuid);
                AppLog.info("UPNP-SEARCH", "remove slave into upnpDevices  , uuid-> " + uuid);
            }
        } finally {
            lock.unlock();
        }

        // The removal notice is sent whether or not the uuid was present.
        RightFragObservable.getInstance().notifyDeviceRemoved();
    }

    public DeviceItem getDevice(String uuid) {
        DeviceItem devItem = null;
        lock.lock();
        devItem = devicesByUuid.get(uuid);
        lock.unlock();
        return devItem;
    }

    /**
     * Matches on each item's Router field and returns the items whose Router equals the given
     * uuid, in insertion order, in a new list that the caller owns.
     */
    public List<DeviceItem> getDevicesByRouter(String parentUUID) {
        List<DeviceItem> items = new ArrayList<DeviceItem>();
        lock.lock();
        for (DeviceItem devItem : devicesByUuid.values()) {
            if (devItem.Router.equals(parentUUID)) {
                items.add(devItem);
            }
        }
        lock.unlock();
        return items;
    }

    public void clearDevices() {
        lock.lock();
        try {
            devicesByUuid.clear();
        } finally {
            lock.unlock();
        }

    }

    public Collection<DeviceItem> getAllDevices() {
        lock.lock();
        try {
            // Returns the map's live values view, not a copy. The lock covers only getting it, so
            // iterate it between acquireLock and releaseLock to keep writers out.
            return devicesByUuid.values();
        } finally {
            lock.unlock();
        }

    }

    public int size() {
        lock.lock();
        try {
            return devicesByUuid.size();
        } finally {
            lock.unlock();
        }

    }
}

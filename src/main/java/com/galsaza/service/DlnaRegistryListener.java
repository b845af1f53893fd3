/*
 * Turns UPnP registry events into the app's device state. When a device appears, MediaServer types
 * go to the model-package DeviceRegistry's menu list. Other devices get a DeviceItem keyed by UDN
 * and a DeviceInfoFetchThread that asks the device for its info; the reply sets master or slave,
 * drops filtered devices, and then either starts a DlnaService or files the slaves a master lists
 * into DeviceGroupManager. Removal goes through removeDeviceByUuid, which clears the selection,
 * the UPnP registry entry, the service and both registries, then posts events. A failed info
 * request is retried every 2 seconds while the device remains registered.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.Intent;

import com.zentalia.uart.net.TcpClient;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.devicemsg.DeviceResponseHandler;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.event_bus.DeviceStatusEventMessage;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.service.ipscan.util.IpScanHelper;
import com.galsaza.utils.ExternalAppUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventDevOnlineMessage;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventRebootMessage;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class DlnaRegistryListener extends DefaultRegistryListener {

    /**
     * Guards removeDeviceByUuid, so only one removal runs at a time.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Serializes the add and discovery-failed callbacks against each other. addDevice is also
     * synchronized on the listener itself.
     */
    private Object syncLock = new Object();

    /**
     * The Application argument is not kept.
     */
    public DlnaRegistryListener(Application app) {
    }

    /**
     * Updates are ignored, so a device's state is rebuilt only when it is added.
     */
    @Override
    public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
        synchronized (syncLock) {
            removeDevice(device);
        }
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        super.remoteDeviceAdded(registry, device);
        synchronized (syncLock) {
            addDevice(device, true);
            AppLog.info("MUZO-UI", "remoteDeviceAdded " + device.getIdentity());
        }
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        super.remoteDeviceRemoved(registry, device);
        // Runs without syncLock, unlike the add and discovery-failed callbacks.
        removeDevice(device);
        AppLog.info("MUZO-UI", "remoteDeviceRemoved");
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        super.localDeviceRemoved(registry, device);
        removeDevice(device);
        AppLog.info("MUZO-UI", "localDeviceRemoved");
    }

    /**
     * 增加Device 设备。设备dlna实例及设备信息都会初始化。
     */
    public synchronized void addDevice(Device device, boolean refresh) {
        // The refresh argument is not read here, and a null device does nothing.
        String devUUID = null;
        String devIP = null;
        if (device != null) {
            String deviceType = device.getType().toString();
            // indexOf > 0 counts a match only after the first character of the type string. A
            // MediaServer root device is only listed for the menu and gets no DeviceItem, because
            // the UUID and IP steps sit in the else branch.
            if (deviceType.indexOf("MediaServer") > 0) {
                com.galsaza.model.DeviceRegistry.getInstance().addMenuDevice(device);
            } else {
                if (deviceType.indexOf("MediaRenderer") > 0) {
                    com.galsaza.model.DeviceRegistry.getInstance().addDevice(device);
                } else {
                    // Devices of any other type are scanned one level down for embedded
                    // MediaServer devices, and they still go on to get a DeviceItem below.
                    Device[] devs = device.getEmbeddedDevices();
                    Device dev = null;
                    for (int i = 0; i < devs.length; i++) {
                        dev = devs[i];
                        if (dev.getType().toString().indexOf("MediaServer") > 0) {
                            com.galsaza.model.DeviceRegistry.getInstance().addMenuDevice(dev);
                        }
                    }
                }
                try {
                    DeviceIdentity obj = device.getIdentity();
                    devUUID = obj.getUdn().toString();
                    devIP = obj.toString();
                    // The address is cut from the identity's text: everything after "Descriptor"
                    // and one more character is parsed as a URL, and only its host is kept as
                    // devIP. Any exception is only logged, and the null check below decides
                    // whether an item is built.
                    devIP = devIP.substring(devIP.indexOf("Descriptor") + "Descriptor".length() + 1);
                    URL url = new URL(devIP);
                    devIP = url.getHost();
                    AppLog.info("UPNP-SEARCH", "DeviceAdded : " + devIP + ", DevUUID: " + devUUID);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.info("UPNP-SEARCH", "DeviceAdded Exception : " + e.getMessage());
                }

                if (devUUID != null && devIP != null) {
                    DeviceItem deviceItem = new DeviceItem();
                    deviceItem.IP = devIP;
                    deviceItem.uuid = devUUID;
                    // While a group operation waits for this very uuid, its arrival over UPnP is
                    // flagged for that screen.
                    if (FragMenuContentRT.isGroupOperating && devUUID.equals(FragMenuContentRT.slaveGroupUuid)) {
                        FragMenuContentRT.onlineFromUpnp = true;
                    }

                    // The bare item is stored before the fetch thread starts, so lookups by UDN
                    // find it while its details are still being fetched.
                    DeviceRegistry.itemsByUuid.put(devUUID, deviceItem);

                    // 获取设备名（连通时）,保存设备UUID
                    new DeviceInfoFetchThread(device, deviceItem).start();
                }
            }
        }

    }

    /**
     * Tears down one device. The test flags only post extra EventBus messages. The UDN then goes
     * through removeDeviceByUuid, and MediaServer types also leave the menu list. A null device is
     * ignored.
     */
    public void removeDevice(Device device) {
        if (device != null) {
            String devUUID = device.getIdentity().getUdn().toString();
            if (AppConfig.rebootUnitTest)
            {
                AppLog.info("UPNP-SEARCH", "-> RebootUnitTest Device Removed");
                // The test events carry the identity's full text as their id and the UDN
                // separately.
                String devUUID_ = device.getIdentity().toString();
                EventRebootMessage msg = new EventRebootMessage(devUUID_, 5);
                msg.setUpnp_uuid(devUUID);
                EventBus.getDefault().post(msg);
            }

            if (AppConfig.onOffLineUnitTest)
            {
                AppLog.info("UPNP-SEARCH", "-> OnOffLineUnitTest Device Removed");
                EventDevOnlineMessage msg = new EventDevOnlineMessage();
                msg.setDevIP(device.getIdentity().toString());
                msg.setStatus(5);
                msg.setUuid(devUUID);
                EventBus.getDefault().post(msg);
            }

            if(devUUID != null)
                removeDeviceByUuid(devUUID);

            DeviceType type = device.getType();
            if (type != null) {
                String name = type.toString();
                if (name != null && name.indexOf("MediaServer") > 0) {
                    com.galsaza.model.DeviceRegistry.getInstance().removeMenuDevice(device);
                }
            }
        }
    }

    public void removeDeviceByUuid(String uuid) {
        // ReentrantLock lets the same thread enter again if any step here calls back into this
        // method. Only uuids known to the service-package DeviceRegistry are handled; others
        // return at once, and the finally block still releases the lock.
        lock.lock();
        try {

        DeviceItem deviceItem = DeviceRegistry.getInstance().findDevice(uuid);
        if (deviceItem == null) {
            return;
        } else {
            boolean flg =
                    WAApplication.instance.selectedDevice != null
                            && WAApplication.instance.selectedDevice.uuid.equals(uuid);
            AppLog.info("UPNP-SEARCH", "deviceRemove: "
                    + (deviceItem.devStatus != null ? deviceItem.devStatus.ssid : null));
            // The selection is cleared and the "device losed" broadcast is sent when this device
            // was selected, and also whenever nothing was selected at all.
            if (WAApplication.instance.selectedDevice == null || flg) {
                WAApplication.instance.selectedDevice = null;
                WAApplication.instance.lastDeviceId = "";
                WAApplication.instance.sendBroadcast(new Intent("device losed"));
            }
            // The UPnP registry entry is removed only when the model-package registry holds the
            // Device and the main service exists.
            Device dev = com.galsaza.model.DeviceRegistry.getInstance().findDevice(uuid);
            if (dev != null && WAApplication.instance.mainService != null) {
                unregisterDevice(dev);
            }

            // The DlnaService goes first, then the model and service registries, and only then the
            // offline notice and the status event, so listeners see the device already gone.
            DlnaServiceManager.getInstance().removeService(uuid);
            com.galsaza.model.DeviceRegistry.getInstance().removeDeviceByUuid(uuid);
            DeviceRegistry.getInstance().removeDevice(uuid);

            RightFragObservable.getInstance().notifyDeviceOffline();

            DeviceStatusEventMessage eventMessage = new DeviceStatusEventMessage();
            eventMessage.setUuid(uuid);
            eventMessage.setEvent_dev_status(1);
            EventBus.getDefault().post(eventMessage);
        }

        } finally {
            lock.unlock();
        }
    }

    /**
     * Brings a device back while a screen waits for it: one the UPnP registry still holds is added
     * again, otherwise a new search is sent.
     */
    public void searchDevice(String uuid) {
        if (WAApplication.instance.mainService == null || uuid == null) {
            return;
        }
        Registry reg = WAApplication.instance.mainService.getRegistry();
        if (reg != null) {
            // Only a device the registry already holds is re-added, which builds a fresh item and
            // restarts the info fetch for it. Otherwise a new search is sent.
            for (RemoteDevice device : reg.getRemoteDevices()) {
                if (uuid.equals(device.getIdentity().getUdn().toString())) {
                    addDevice(device, true);
                    return;
                }
            }
        }
        WAApplication.instance.mainService.search();
    }

    /**
     * True while a remote device is still held by the UPnP registry, or when that cannot be told.
     */
    private boolean isStillRegistered(Device device) {
        if (!(device instanceof RemoteDevice) || WAApplication.instance.mainService == null) {
            return true;
        }
        Registry reg = WAApplication.instance.mainService.getRegistry();
        if (reg == null) {
            return true;
        }
        // Matching is by UDN string, the same key addDevice stores items under.
        String uuid = device.getIdentity().getUdn().toString();
        for (RemoteDevice rd : reg.getRemoteDevices()) {
            if (uuid.equals(rd.getIdentity().getUdn().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers check mainService first. Only LocalDevice and RemoteDevice are removed from the
     * registry; other Device types are left alone, and exceptions are only printed.
     */
    private void unregisterDevice(Device dev) {
        Registry reg = WAApplication.instance.mainService.getRegistry();
        if (reg != null) {
            try {
                if (dev instanceof LocalDevice) {
                    LocalDevice ld = (LocalDevice) dev;
                    AppLog.info("UPNP-SEARCH", "Remove LocalDevice" + ld.getIdentity().getUdn().toString());
                    reg.removeDevice((LocalDevice) dev);
                } else if (dev instanceof RemoteDevice) {
                    RemoteDevice rd = (RemoteDevice) dev;
                    RemoteDeviceIdentity rdi = rd.getIdentity();
                    AppLog.info("UPNP-SEARCH", "Remove RemoteDevice: " + rdi.getUdn().toString());
                    reg.removeDevice((RemoteDevice) dev);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Makes a device directly controllable. The item goes into the service-package DeviceRegistry,
     * with a keyed add if it is new and a plain add if it is known. Any old DlnaService for its
     * uuid is dropped, and a new one is always built, registered, started and connected. A null
     * item is ignored.
     */
    public void updateDlnaDevice(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }

        // The item's own uuid is copied into devInfoExt before it is stored.
        deviceItem.devInfoExt.setDeviceUUID(deviceItem.uuid);

        if (DeviceRegistry.getInstance().findDevice(deviceItem.uuid) == null) {
            DeviceRegistry.getInstance().addDevice(deviceItem.uuid, deviceItem);
        } else {
            DeviceRegistry.getInstance().addDevice(deviceItem);
        }

        AppLog.info("MUZO-UI", "---updateDlna devItem.uuid：" + deviceItem.uuid);

        DlnaService dlnaService = DlnaServiceManager.getInstance().getService(deviceItem.uuid);

        // 如果服务上下文存在，则先移除
        if (dlnaService != null) {
            DlnaServiceManager.getInstance().removeService(deviceItem.uuid);
            dlnaService = null;
        }

        // 重新新建服务
        if (dlnaService == null) {
            dlnaService = new DlnaService(deviceItem);
        }

        // SERVICE 添加到管理器
        DlnaServiceManager.getInstance().putService(deviceItem.uuid, dlnaService);

        dlnaService.start();

        // No callback is attached for this connect.
        dlnaService.setCallback(null);
        dlnaService.connect();

        // TCP 透传创建
        if (deviceItem.devStatus != null && deviceItem.devStatus.uart_pass_port != null
                && deviceItem.devStatus.uart_pass_port.intValue() > 0) {
            TcpClient tcpClient =
                    new TcpClient(deviceItem.IP, deviceItem.devStatus.uart_pass_port,
                            new DeviceResponseHandler(deviceItem.uuid));
            tcpClient.start();

            // TCP 客户端添加到DLNA服务上下文
            dlnaService.setTcpClient(tcpClient);
        }
    }

    /**
     * from 副设备更新设备
     */
    public void updateSlaveDevice(DeviceItem deviceItem) {
        // Slaves known only through a master get no DlnaService. They are stored in
        // DeviceGroupManager, whose putDevice notifies observers. A null item is ignored.
        if (deviceItem == null) {
            return;
        }

        deviceItem.devInfoExt.setDeviceUUID(deviceItem.uuid);

        DeviceGroupManager.getInstance().putDevice(deviceItem.uuid, deviceItem);
    }

    /**
     * One thread runs for each added device, holding the Device and the DeviceItem built for it,
     * and it ends once fetchControlInfo returns.
     */
    private class DeviceInfoFetchThread extends Thread {

        Device device;

        DeviceItem deviceItem;

        public DeviceInfoFetchThread(Device dev, DeviceItem item) {
            this.device = dev;
            this.deviceItem = item;
        }

        @Override
        public void run() {
            super.run();
            fetchControlInfo();
        }

        /**
         * 获取设备的状态
         */
        private void fetchControlInfo() {
            AppLog.debug("UPNP-SEARCH", "GetControlDeviceInfo    " + deviceItem.IP + ", 请求中...");
            DlnaService.fetchDeviceInfo(device, new ServiceCallback() {

                @Override
                public void onSuccess(Map data) {

                    AppLog.debug("UPNP-SEARCH", "GetControlDeviceInfo Success");

                    // The reply is read for MultiType, SlaveMask, Status and SlaveList. A reply
                    // without MultiType is only logged, and nothing changes.
                    if (data != null && data.containsKey("MultiType")) {
                        String multiType = data.get("MultiType").toString();
                        String slaveMask = data.get("SlaveMask").toString();

                        // MultiType "1" makes a master when the app is online. Offline, only the
                        // device at that one fixed IP is a master and other "1" devices become
                        // slaves. "0" always makes a slave, and any other value ends the update
                        // with nothing stored.
                        if (multiType.equals("1")) {
                            if (WAApplication.instance.isOnline) {
                                deviceItem.pendSlave = "master";
                            } else {
                                if (deviceItem.IP.equals("10.10.10.254")) {
                                    deviceItem.pendSlave = "master";
                                } else {
                                    deviceItem.pendSlave = "slave";
                                }
                            }
                        } else if (multiType.equals("0")) {
                            deviceItem.pendSlave = "slave";
                        } else {
                            AppLog.debug("UPNP-SEARCH", "multiType not 0 || 1");
                            return;
                        }

                        if (data.containsKey("Status")) {
                            String status = data.get("Status").toString();
                            DeviceProperty device = DeviceProperty.withJsonConvert(status);
                            AppLog.debug("UPNP-SEARCH", "Device status: " + status);
                            // Filtered devices are removed through removeDevice and processing
                            // stops. This covers a project that IpScanHelper reports as supported,
                            // a device that is not a pure project and, unless skipDeviceIdFilter
                            // is set, a uuid that ExternalAppUtils knows.
                            if(IpScanHelper.isSupportedDevice(device.project) || !device.isPureProject())
                            {
                                removeDevice(DeviceInfoFetchThread.this.device);
                                return;
                            }

                            if(!AppConfig.skipDeviceIdFilter &&  ExternalAppUtils.isKnownDeviceId(device.uuid))
                            {
                                removeDevice(DeviceInfoFetchThread.this.device);
                                return;
                            }

                            // Without a Status entry these fields stay unset, but the role
                            // handling below still runs.
                            deviceItem.devStatus = device;
                            deviceItem.devStatus.setInternet(1);
                            // SlaveMask "1" gives "mask"; any other value gives "unmask".
                            deviceItem.pendMask = slaveMask.equals("1") ? "mask" : "unmask";
                            deviceItem.ssidName = device.ssid;
                            deviceItem.Name = device.DeviceName;
                            deviceItem.groupName = device.GroupName;
                            deviceItem.project = device.project;
                            deviceItem.devInfoExt.upnp_version = Integer.parseInt(device.upnp_version);

                            DeviceCommands.checkFirmwareUpdate(deviceItem);

                            // A stored item with this uuid may be another object, so it gets the
                            // new status as well.
                            DeviceItem devItem = DeviceRegistry.getInstance().findDevice(deviceItem.uuid);
                            if (devItem != null) {
                                devItem.devStatus = device;
                            }

                            DeviceItem ctrlItem = WAApplication.instance.selectedDevice;
                            if (ctrlItem != null && ctrlItem.uuid.equals(deviceItem.uuid)) {
                                MenuSlideManager.getInstance().refreshServices();
                            }

                        }

                        // A master is first dropped from DeviceGroupManager in case it was listed
                        // there as a slave. removeDeviceItem then clears older master entries for
                        // it before updateDlnaDevice sets it up afresh.
                        if (multiType.equals("1")) {
                            // 清除老的数据
                            DeviceGroupManager.getInstance().removeDevice(deviceItem.uuid);

                            removeDeviceItem(deviceItem);

                            // 更新数据 begin
                            updateDlnaDevice(deviceItem);
                            // 更新数据end

                            // 遍历从设备,
                            if (data.containsKey("SlaveList")) {
                                try {
                                    String str2 = data.get("SlaveList").toString();
                                    // 包含多个数据，
                                    JSONObject obj = new JSONObject(str2);
                                    // SlaveList is a JSON object whose "slaves" count gates
                                    // reading "slave_list". A missing count means 0, so the list
                                    // is skipped. Any JSON error ends the loop for the remaining
                                    // slaves and is only printed.
                                    int slaves = 0;
                                    if (obj.has("slaves")) {
                                        slaves = obj.getInt("slaves");
                                    }
                                    if (slaves > 0) {
                                        JSONArray slaveArray = obj.getJSONArray("slave_list");
                                        for (int i = 0; i < slaveArray.length(); i++) {
                                            JSONObject jsonObject = slaveArray.getJSONObject(i);
                                            final DeviceItem slaveItem =
                                                    DeviceItem.withJsonConvert(jsonObject);
                                            slaveItem.Router = deviceItem.uuid;
                                            // The callback sets slaveItem.devStatus from the
                                            // response body whenever it runs. The item is stored
                                            // below whether or not that status has arrived.
                                            SlaveDeviceActions.querySlaveInfo(deviceItem, slaveItem,
                                                    new EmptyResultCallback() {

                                                        @Override
                                                        public void onSuccess(Object result) {
                                                            if (result != null) {
                                                                HttpResponse response = (HttpResponse) result;
                                                                if (response != null) {
                                                                    DeviceProperty devStatus =
                                                                            DeviceProperty
                                                                                    .withJsonConvert(response.body);
                                                                    slaveItem.devStatus = devStatus;
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Exception exception) {
                                                            exception.printStackTrace();
                                                        }
                                                    });

                                            slaveItem.RouterAlias = deviceItem.Name;

                                            updateSlaveDevice(slaveItem);

                                            // Offline, the master's own stored item gets Router
                                            // and RouterAlias pointing at itself.
                                            if (!WAApplication.instance.isOnline) {
                                                DeviceItem di =
                                                        DeviceRegistry.getInstance().findDevice(
                                                                deviceItem.uuid);
                                                if (di != null) {
                                                    di.Router = deviceItem.uuid;
                                                    di.RouterAlias = deviceItem.Name;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        } else if (multiType.equals("0")) {

                            // A MultiType "0" device is set up with updateDlnaDevice in every
                            // case. Offline, it is first attached to the first master that
                            // getMasterDevices returns, if there is one.
                            if (WAApplication.instance.isOnline) {

                                updateDlnaDevice(deviceItem);

                            } else {
                                List<DeviceItem> devices =
                                        DeviceRegistry.getInstance().getMasterDevices();

                                if (devices.size() > 0) {
                                    // 随便指定了路由器
                                    DeviceItem deviceItemParent = devices.get(0);
                                    deviceItem.Router = deviceItemParent.uuid;
                                    deviceItem.RouterAlias = deviceItemParent.Name;

                                    updateDlnaDevice(deviceItem);
                                } else {
                                    // 无路由器，则更新主数据
                                    updateDlnaDevice(deviceItem);
                                }

                            }

                        }

                        // The selection is swapped to this new item object when its uuid matches,
                        // so later code works on the refreshed data.
                        DeviceItem ctrlItem = WAApplication.instance.selectedDevice;
                        if (ctrlItem != null && ctrlItem.uuid.equals(deviceItem.uuid)) {
                            WAApplication.instance.selectedDevice = deviceItem;
                        }

                        // The uuid's entry in nameByUuid is dropped and the shared enabled flag is
                        // cleared before observers hear of the update.
                        DeviceRegistry.nameByUuid.remove(deviceItem.uuid);
                        DeviceRegistry.enabled = false;

                        RightFragObservable.getInstance().notifyDeviceUpdated();
                    } else {
                        AppLog.debug("UPNP-SEARCH", "data == null || !data.containsKey(MultiType");
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    AppLog.info("UPNP-SEARCH", "GetControlDeviceInfo: " + deviceItem.IP
                            + " 请求设备状态失败：" + (error != null ? error.getMessage() : ""));
                    try {
                        // 如果获取信息出现异常，则线程睡眠一定时间进行重新获取
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Waits 2 seconds and asks again. It gives up once the device has left the
                    // UPnP registry.
                    if (!isStillRegistered(DeviceInfoFetchThread.this.device)) {
                        return;
                    }
                    fetchControlInfo();
                }
            });
        }

    }

    /**
     * Clears an older master entry for the same device before it is set up again. A stored master
     * with the same uuid is removed silently along with its DlnaService. One with a different uuid
     * but the same status uuid goes through the full removeDeviceByUuid. Only the first match is
     * handled, and a null or empty list does nothing.
     */
    private void removeDeviceItem(DeviceItem deviceItem) {
        List<DeviceItem> devices = DeviceRegistry.getInstance().getMasterDevices();
        if (devices == null || devices.isEmpty()) {
            return;
        }

        for (int i = 0; i < devices.size(); i++) {
            if (deviceItem.uuid.equals(devices.get(i).uuid)) {
                String devUUID = deviceItem.uuid;
                DeviceRegistry.getInstance().removeDeviceSilently(devUUID);
                DlnaServiceManager.getInstance().removeService(devUUID);
                break;
            } else if (deviceItem.devStatus != null && devices.get(i).devStatus != null
                    && deviceItem.devStatus.uuid.equals(devices.get(i).devStatus.uuid)) {
                removeDeviceByUuid(devices.get(i).uuid);
                break;
            }
        }

    }
}

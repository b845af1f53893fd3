package com.galsaza.model;

/**
 * A speaker just set up on Wi-Fi, reached over the given protocol ("upnp"): a copy of its device
 * item, handed to the naming screen.
 */
public class DeviceWFUPItem extends DeviceItem {
    public final String protocol;

    public DeviceWFUPItem(String protocol, DeviceItem device) {
        this.protocol = protocol;
        // Only the listed fields are copied, and any other DeviceItem field keeps its default.
        // device must not be null. Referenced objects are shared with device, not cloned.
        devStatus = device.devStatus;
        devInfoExt = device.devInfoExt;
        expired = device.expired;
        IP = device.IP;
        Name = device.Name;
        pendMask = device.pendMask;
        pendSlave = device.pendSlave;
        Router = device.Router;
        RouterAlias = device.RouterAlias;
        ssidName = device.ssidName;
        uuid = device.uuid;
        Version = device.Version;
        mBtnOpenGroupStatus = device.mBtnOpenGroupStatus;
    }
}

package com.galsaza.service;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;

/**
 * Finds the UPnP services of a speaker. A null device, or one without the service, gives null.
 */
public class DeviceServiceLookup {

    /** The AVTransport service. */
    public static Service findService(Device device) {
        return find(device, "AVTransport");
    }

    /** The RenderingControl service. */
    public static Service getRenderingService(Device device) {
        return find(device, "RenderingControl");
    }

    /** The vendor PlayQueue service. */
    public static Service getPlayQueueService(Device device) {
        return find(device, "PlayQueue");
    }

    private static Service find(Device device, String type) {
        // UDAServiceType uses the schemas-upnp-org namespace, so a speaker must list the service
        // under that namespace to be found, PlayQueue included.
        return device == null ? null : device.findService(new UDAServiceType(type));
    }
}

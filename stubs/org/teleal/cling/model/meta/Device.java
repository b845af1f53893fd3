// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a UPnP device with its services and embedded devices.
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDAServiceType;

public abstract class Device {

    private final DeviceType type;
    private final DeviceDetails details;
    private final List<Service> services = new ArrayList<Service>();
    private final List<Device> embeddedDevices = new ArrayList<Device>();
    private Device parentDevice;

    protected Device(DeviceType type, DeviceDetails details) {
        this.type = type;
        this.details = details;
    }

    public abstract DeviceIdentity getIdentity();

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public Device[] getEmbeddedDevices() {
        return embeddedDevices.toArray(new Device[0]);
    }

    /** getDisplayString(): the friendly name, else the device type. */
    public String getDisplayString() {
        if (details != null && details.getFriendlyName() != null && details.getFriendlyName().length() > 0) {
            return details.getFriendlyName();
        }
        return String.valueOf(type);
    }

    /** findService(ServiceType): this device's service of that type, else one of an embedded device. */
    public Service findService(UDAServiceType serviceType) {
        for (Service service : services) {
            if (serviceType.matches(service.getServiceType())) {
                return service;
            }
        }
        for (Device device : embeddedDevices) {
            Service service = device.findService(serviceType);
            if (service != null) {
                return service;
            }
        }
        return null;
    }

    public List<Service> getServices() {
        return services;
    }

    public void addService(Service service) {
        service.setDevice(this);
        services.add(service);
    }

    public void addEmbeddedDevice(Device device) {
        device.parentDevice = this;
        embeddedDevices.add(device);
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") Identity: " + getIdentity() + ", Root: " + (parentDevice == null);
    }
}

// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the descriptive fields of a device description.
package org.teleal.cling.model.meta;

public class DeviceDetails {

    private final String friendlyName;
    private final String manufacturer;
    private final String modelName;

    public DeviceDetails(String friendlyName, String manufacturer, String modelName) {
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}

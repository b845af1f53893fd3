// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a service of a remote device, with its SCPD (actions, state variables) and its URLs.
package org.teleal.cling.model.meta;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class Service {

    private final String serviceType;
    private final String serviceId;
    private final URL controlURL;
    private final URL eventSubscriptionURL;
    private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
    private Device device;

    public Service(String serviceType, String serviceId, URL controlURL, URL eventSubscriptionURL) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.controlURL = controlURL;
        this.eventSubscriptionURL = eventSubscriptionURL;
    }

    /** getAction(name): null when the SCPD does not declare it. */
    public Action getAction(String name) {
        return actions.get(name);
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }

    public void addAction(Action action) {
        action.setService(this);
        actions.put(action.getName(), action);
    }

    public String getServiceType() {
        return serviceType;
    }

    public URL getControlURL() {
        return controlURL;
    }

    public URL getEventSubscriptionURL() {
        return eventSubscriptionURL;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + serviceId;
    }
}

// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the control point: searches, and runs action invocations and subscriptions asynchronously.
package org.teleal.cling.controlpoint;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.header.EasyLinkHeader;

public class ControlPoint {

    public static final String DEFAULT_SEARCH_TARGET = "ssdp:all";
    private static final int MX_SECONDS = 3;

    private final UpnpService upnpService;

    public ControlPoint(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    /** search(): all devices (ST ssdp:all). */
    public void search() {
        search(DEFAULT_SEARCH_TARGET);
    }

    public void search(EasyLinkHeader header) {
        search(header.getString());
    }

    public void search(String searchTarget) {
        upnpService.getRouter().search(searchTarget, MX_SECONDS);
    }

    /**
     * Returns nothing, unlike Cling, whose execute(ActionCallback) returns the task's Future.
     */
    public void execute(ActionCallback callback) {
        upnpService.getExecutor().execute(callback);
    }

    public void execute(SubscriptionCallback callback) {
        callback.setUpnpService(upnpService);
        upnpService.getExecutor().execute(callback);
    }
}

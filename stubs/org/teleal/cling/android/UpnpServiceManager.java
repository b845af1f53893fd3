// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the UPnP manager that setup screens observe; nothing in this app notifies through it.
package org.teleal.cling.android;

import java.util.Observable;

public class UpnpServiceManager extends Observable {

    private static final UpnpServiceManager INSTANCE = new UpnpServiceManager();

    public static UpnpServiceManager getInstance() {
        return INSTANCE;
    }
}

package com.galsaza.service;

import android.app.Application;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

/**
 * The app's UPnP control point: binds the UPnP service through {@link UpnpServiceManager} and sends
 * the device searches (the search target can be switched to the setup search while a speaker is
 * being configured).
 */
public class UpnpController {

    /** Search target of the vendor's setup search. */
    private static final String SETUP_SEARCH_TARGET = "ssdp:wiimudevice";

    /** Switches the search target between all devices and speakers in setup. */
    public class SsdpSearcher {

        /** Searches speakers in setup from now on, starting with one search. */
        public void searchWiimuDevice() {
            // The target is set before searching so this search already uses it. Later search()
            // calls keep it until restoreDefaultSearch.
            searchTarget = SETUP_SEARCH_TARGET;
            search();
        }

        /** Searches all devices again, starting with one search. */
        public void restoreDefaultSearch() {
            searchTarget = ControlPoint.DEFAULT_SEARCH_TARGET;
            search();
        }
    }

    private final UpnpServiceManager serviceManager;
    /**
     * One searcher per controller; its switches change this controller's searchTarget.
     */
    private final SsdpSearcher ssdpSearcher = new SsdpSearcher();
    /**
     * Volatile, so a switch made on one thread is used by the next search on any other thread.
     */
    private volatile String searchTarget = ControlPoint.DEFAULT_SEARCH_TARGET;

    public UpnpController(Application app) {
        this.serviceManager = new UpnpServiceManager(app);
    }

    /** Must be set before start() so that the first search's devices reach the listener. */
    public void setRegistryListener(RegistryListener listener) {
        serviceManager.setRegistryListener(listener);
    }

    /** Binds the UPnP service; the first search runs once it is bound. */
    public void start() {
        serviceManager.bindUpnpService();
    }

    public void shutdown() {
        serviceManager.unbindUpnpService();
    }

    /** Sends one M-SEARCH with the current search target; nothing while the service is unbound. */
    public void search() {
        ControlPoint controlPoint = serviceManager.getControlPoint();
        // A search sent before the service is bound is dropped, not queued.
        if (controlPoint != null) {
            controlPoint.search(searchTarget);
        }
    }

    public SsdpSearcher getSsdpSearcher() {
        return ssdpSearcher;
    }

    public Registry getRegistry() {
        return serviceManager.getRegistry();
    }

    /** getRegistry() */
    public Registry registry() {
        return getRegistry();
    }

    /** The bound UPnP service, null until bound. */
    public AndroidUpnpService getUpnpService() {
        return serviceManager.getUpnpService();
    }

    /** The control point, null until bound. */
    public ControlPoint getControlPoint() {
        return serviceManager.getControlPoint();
    }
}

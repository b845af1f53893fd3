// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a registry listener that does nothing by default.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener implements RegistryListener {

    @Override
    public void a(Registry registry, RemoteDevice device) {
    }

    @Override
    public void a(Registry registry, RemoteDevice device, Exception ex) {
    }

    /**
     * Empty; Cling's forwards these to deviceAdded/deviceRemoved.
     */
    @Override
    public void b(Registry registry, RemoteDevice device) {
    }

    @Override
    public void c(Registry registry, RemoteDevice device) {
    }

    @Override
    public void a(Registry registry, LocalDevice device) {
    }
}

// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a registry listener that does nothing by default.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Every callback here is empty. Cling's DefaultRegistryListener forwards added and removed devices
 * to deviceAdded and deviceRemoved, which this stub does not have.
 */
public class DefaultRegistryListener implements RegistryListener {

    @Override
    public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
    }
}

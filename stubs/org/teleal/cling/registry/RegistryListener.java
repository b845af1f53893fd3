// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the callbacks of the device registry.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Cling's listener also has discovery-started, local-device-added and shutdown callbacks, which
 * this stub omits.
 */
public interface RegistryListener {

    /** remoteDeviceUpdated: a known device was advertised again. */
    void remoteDeviceUpdated(Registry registry, RemoteDevice device);

    /** remoteDeviceDiscoveryFailed: its description or an SCPD could not be read. */
    void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex);

    void remoteDeviceAdded(Registry registry, RemoteDevice device);

    /** remoteDeviceRemoved (expired, said bye-bye, or removed by the app) */
    void remoteDeviceRemoved(Registry registry, RemoteDevice device);

    void localDeviceRemoved(Registry registry, LocalDevice device);
}

// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the registry of remote devices: learns devices from SSDP advertisements, reads their
// descriptions, expires them, and tells its listeners.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.protocol.RetrieveRemoteDescriptors;

/**
 * A concrete class whose expiry runs only when a caller invokes maintain(). In Cling, Registry is
 * an interface implemented by RegistryImpl, whose own maintainer thread expires devices.
 */
public class Registry {

    private final UpnpService upnpService;
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
    private final Map<UDN, RemoteDevice> devices = new LinkedHashMap<UDN, RemoteDevice>();
    private final Map<UDN, Long> expiresAt = new LinkedHashMap<UDN, Long>();
    private final Set<UDN> pending = new HashSet<UDN>();

    public Registry(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<RemoteDevice>(devices.values());
    }

    /** removeDevice(LocalDevice): no local device is ever hosted, so none is removed. */
    public boolean removeDevice(LocalDevice device) {
        // This stub always returns false. Cling's registry removes a registered local device and
        // returns true when it did.
        return false;
    }

    public boolean removeDevice(RemoteDevice device) {
        return removeDevice(device.getIdentity().getUdn());
    }

    /** update(RemoteDeviceIdentity): renews the expiry of a known remote device; false if unknown. */
    public boolean update(RemoteDeviceIdentity identity) {
        RemoteDevice known;
        synchronized (this) {
            known = devices.get(identity.getUdn());
            if (known == null) {
                return false;
            }
            expiresAt.put(identity.getUdn(), System.currentTimeMillis() + expirySeconds(identity) * 1000L);
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceUpdated(this, known);
        }
        return true;
    }

    public boolean removeDevice(UDN udn) {
        RemoteDevice removed;
        synchronized (this) {
            removed = devices.remove(udn);
            expiresAt.remove(udn);
        }
        if (removed == null) {
            return false;
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceRemoved(this, removed);
        }
        return true;
    }

    /**
     * An SSDP alive/search answer: a known device's expiry is renewed, an unknown one is read
     * (description and SCPDs) on the executor and then announced.
     */
    public void advertised(final RemoteDeviceIdentity identity) {
        final UDN udn = identity.getUdn();
        RemoteDevice known;
        synchronized (this) {
            known = devices.get(udn);
            if (known != null) {
                expiresAt.put(udn, System.currentTimeMillis() + expirySeconds(identity) * 1000L);
                known.setIdentity(identity);
            } else if (!pending.add(udn)) {
                return;
            }
        }
        if (known != null) {
            for (RegistryListener listener : listeners) {
                listener.remoteDeviceUpdated(this, known);
            }
            return;
        }
        upnpService.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RemoteDevice device = null;
                try {
                    device = RetrieveRemoteDescriptors.retrieve(identity);
                } catch (Exception e) {
                    synchronized (Registry.this) {
                        pending.remove(udn);
                    }
                    RemoteDevice failed = new RemoteDevice(identity, null, null);
                    for (RegistryListener listener : listeners) {
                        listener.remoteDeviceDiscoveryFailed(Registry.this, failed, e);
                    }
                    return;
                }
                synchronized (Registry.this) {
                    pending.remove(udn);
                    devices.put(udn, device);
                    expiresAt.put(udn, System.currentTimeMillis() + expirySeconds(identity) * 1000L);
                }
                for (RegistryListener listener : listeners) {
                    listener.remoteDeviceAdded(Registry.this, device);
                }
            }
        });
    }

    /** The refresh interval, when set, replaces a longer max-age (the app re-searches often). */
    private int expirySeconds(RemoteDeviceIdentity identity) {
        int maxAge = identity.getMaxAgeSeconds();
        int refresh = upnpService.getRefreshIntervalSeconds();
        return refresh > 0 && (maxAge <= 0 || refresh < maxAge) ? refresh : Math.max(maxAge, 1);
    }

    /** Removes the devices whose advertisement expired. */
    public void maintain() {
        List<UDN> expired = new ArrayList<UDN>();
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<UDN, Long> entry : expiresAt.entrySet()) {
                if (entry.getValue() < now) {
                    expired.add(entry.getKey());
                }
            }
        }
        for (UDN udn : expired) {
            removeDevice(udn);
        }
    }
}

// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the binder interface of the UPnP Android service.
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Cling's interface also declares getConfiguration(), which this stub leaves out.
 */
public interface AndroidUpnpService {

    UpnpService get();

    Registry getRegistry();

    ControlPoint getControlPoint();
}

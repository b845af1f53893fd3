/*
 * Abstract callback for the BrowseSpotifyList action, sent without inputs. Subclasses supply
 * success and failure handling and read the outputs.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class BrowseSpotifyList extends org.teleal.cling.controlpoint.ActionCallback {
    public BrowseSpotifyList(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation(service.getAction("BrowseSpotifyList")));
    }

    public BrowseSpotifyList(Service service) {
        // Uses instance id 0.
        this(new UnsignedIntegerFourBytes(0), service);
    }
}

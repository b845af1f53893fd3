// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// PlayQueue SetSpotifyPreset: stores the playing Spotify context under a preset key.
package org.teleal.cling.support.playqueue.callback.b;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetSpotifyPreset extends org.teleal.cling.controlpoint.ActionCallback {

    public SetSpotifyPreset(Service service, int keyIndex) {
        super(new ActionInvocation(service.getAction("SetSpotifyPreset")));
        getActionInvocation().setInput("KeyIndex", keyIndex);
    }
}

// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the Spotify preset list of the speaker.
package org.teleal.cling.support.playqueue.callback.spotify;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class SpotifyPresetList {

    public List<SourceItemBase> presets = new ArrayList<SourceItemBase>();
}

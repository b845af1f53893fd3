// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a Spotify preset entry.
package org.teleal.cling.support.playqueue.callback.spotify;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class PresetItemSpotify extends SourceItemBase {

    public String PresetName = "";
    public boolean isChecked;
}

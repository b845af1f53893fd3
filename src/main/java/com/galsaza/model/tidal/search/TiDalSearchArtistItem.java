/*
 * Adds nothing to TiDalTracksBaseItem; only the type name differs.
 */
package com.galsaza.model.tidal.search;

import com.galsaza.model.tidal.TiDalTracksBaseItem;

public class TiDalSearchArtistItem extends TiDalTracksBaseItem {

}

/*
 * A what's-new section: a show count, a track type, and lists of featured and current items.
 */
package com.galsaza.model.tidal;

import java.util.ArrayList;
import java.util.List;

public class TidalWhatsNewMainItem {
    public int mShowNum;
    public String mTrackType;
    public List<Object> mFeatureList = new ArrayList<>();
    public List<Object> mCurrList = new ArrayList<>();
}

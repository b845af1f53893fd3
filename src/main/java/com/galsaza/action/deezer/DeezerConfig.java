package com.galsaza.action.deezer;

import com.galsaza.app.WAApplication;
import com.pure.discovr.R;

/**
 * Settings shared by the Deezer pages: whether the Deezer page is in use, and the spacing of the
 * two-column grids (like the width_20 spacing of the other services' grids).
 */
public class DeezerConfig {

    /** Set while the Deezer main page is open and signed in. */
    public static boolean enabled = false;

    /** Horizontal space between grid columns, in pixels. */
    public static int itemWidth = WAApplication.instance == null ? 0
            : WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20);

    /** Padding left and right of a grid, in pixels. */
    public static int itemSpacing = WAApplication.instance == null ? 0
            : WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
}

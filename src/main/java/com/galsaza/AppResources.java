package com.galsaza;

import com.pure.discovr.R;

/**
 * Resources that the app's custom views read by index.
 */
public class AppResources {

    /** The attribute sets of the custom views, in the order that their readers index them. */
    public static class AttrStyleables {
        /**
         * These hold the same arrays as R.styleable, not copies, so its attribute index constants
         * read into them unchanged.
         */
        public static final int[] RUDY_TitleIndicator = R.styleable.RUDY_TitleIndicator;
        public static final int[] RaceLamp = R.styleable.RaceLamp;
        public static final int[] ColorArcSeekBar = R.styleable.ColorArcSeekBar;
    }
}

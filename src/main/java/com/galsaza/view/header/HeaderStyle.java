package com.galsaza.view.header;

import android.view.View;

/** Applies the theme to a page header. */
public interface HeaderStyle {

    /**
     * Gets the header's container view; each implementation decides what inside it to restyle.
     */
    void applyStyle(View container);
}

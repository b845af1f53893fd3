package com.galsaza.view.pagesmsccontent;

import android.view.View;

/**
 * Listener for a page's sliding panel, with empty defaults so a page overrides only the events
 * it needs.
 */
public class SlideListenerAdapter {

    /**
     * Empty, like onPanelCollapsed, so a subclass may override either one alone.
     */
    public void onPanelExpanded(View panel) {
    }

    public void onPanelCollapsed(View panel) {
    }
}

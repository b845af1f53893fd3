package com.galsaza.view.pagesmsccontent;

import android.content.Context;

import java.util.Observable;

/**
 * Base of the app's pages: keeps the context the page is attached to, declares the three set-up
 * steps a page runs when it builds its view (views, listeners, helpers), the hooks for the
 * observables a page watches and for a theme change, and holds the listener for the sliding panel
 * of the page.
 */
public abstract class RUDY_BaseFragment extends FragTabPTRBase {

    /**
     * Null until the page is attached; each onAttach sets it again.
     */
    protected Context mContext;

    private SlideListenerAdapter slideListener;

    /**
     * An override must call super, or mContext stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /** Finds and sets up the views of the page. */
    public void initView() {
    }

    /** Connects the listeners of the page's views. */
    public void bindSlots() {
    }

    /** Sets up the helpers of the page once its views are bound. */
    public void initUtils() {
    }

    /** Told of a change by an observable the page watches; nothing by default. */
    public void update(Observable observable, Object data) {
    }

    /** Applies the current theme colours again; nothing by default. */
    public void updateThemeWisound() {
    }

    /**
     * Replaces any listener set before; null clears it.
     */
    public void setSlideListener(SlideListenerAdapter listener) {
        this.slideListener = listener;
    }
}

package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's pages: keeps the context the page is attached to, declares the three set-up
 * steps a page runs when it builds its view (views, listeners, helpers), and holds the listener
 * for the sliding panel of the page.
 */
public abstract class RUDY_BaseFragment extends Fragment {

    protected Context mContext;

    private SlideListenerAdapter slideListener;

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

    public void setSlideListener(SlideListenerAdapter listener) {
        this.slideListener = listener;
    }
}

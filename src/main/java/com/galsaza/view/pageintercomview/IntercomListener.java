package com.galsaza.view.pageintercomview;

/**
 * The state each picked speaker reported when an intercom message starts.
 */
public interface IntercomListener {

    /**
     * All three are called on a query thread, not the main thread.
     */
    void onFree(IntercomDevice d);

    void onBusy(IntercomDevice d);

    void onNoMemory(IntercomDevice d);
}

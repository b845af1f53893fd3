package com.zentalia.tuneIn;

/**
 * What every view of the TuneIn pages hears from its presenter: a request started, or failed.
 */
public interface ResultCallback {

    void onRequestStart();

    void onFailure();
}

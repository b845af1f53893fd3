package com.zentalia.amazonmusic_library.model;

/**
 * The answer to a two-button dialog: the option button, or cancel.
 */
public interface OnGetCheckListener {

    void onOption();

    void onCancle();
}

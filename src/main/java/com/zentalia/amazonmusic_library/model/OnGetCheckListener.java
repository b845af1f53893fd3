package com.zentalia.amazonmusic_library.model;

/**
 * The answer to a two-button dialog: the option button, or cancel (or a failure).
 */
public interface OnGetCheckListener {

    /**
     * The option button was chosen; onCancle covers the other button.
     */
    void onOption();

    void onCancle();

    /** The choice could not be carried out; by default nothing happens. */
    default void onError(Exception e) {
    }
}

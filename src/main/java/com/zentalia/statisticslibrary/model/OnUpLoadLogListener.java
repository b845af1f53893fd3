package com.zentalia.statisticslibrary.model;

/**
 * Result of a log upload. A failure carries the exception that stopped it.
 */
public interface OnUpLoadLogListener {

    /** The log went up; the argument is its confirmation id. */
    void onSuccess(String confirmationId);

    void onFaile(Exception e);
}

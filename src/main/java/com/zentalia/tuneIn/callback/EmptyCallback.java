/*
 * Reports only whether a request succeeded, with no data or error details.
 */
package com.zentalia.tuneIn.callback;

public interface EmptyCallback {
    void onSuccess();
    void onFailure();
}

/*
 * Delivers a login result: a ProfileResponse, or an exception and a code.
 */
package com.zentalia.tuneIn.callback;

import com.zentalia.tuneIn.model.ProfileResponse;

public interface ProfileCallback {
    void onSuccess(ProfileResponse response);
    void onError(Exception e,int code);
}

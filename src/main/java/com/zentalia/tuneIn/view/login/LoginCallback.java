/*
 * Receives the final outcome of a login: the profile on success, otherwise a failure.
 */
package com.zentalia.tuneIn.view.login;

import com.zentalia.tuneIn.model.ProfileResponse;

public interface LoginCallback {
    void onLoginSucceeded(ProfileResponse bean);
    void onLoginFailed();
}

/*
 * Extends ResultCallback with the two login outcomes: a fetched profile and a token refresh
 * request.
 */
package com.zentalia.tuneIn.view.account.contract;

import com.zentalia.tuneIn.ResultCallback;
import com.zentalia.tuneIn.model.ProfileResponse;

public interface LoginView extends ResultCallback {
    void onLoginResult(ProfileResponse response);
    void onTokenRefresh();
}

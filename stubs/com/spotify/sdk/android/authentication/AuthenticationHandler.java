// Stand-in for the Spotify Android auth library 1.0 (not served under this package): a way of signing in. a(Activity, request)
// starts it and tells whether it could, a() stops it, a(listener) sets who hears the outcome.
package com.spotify.sdk.android.authentication;

import android.app.Activity;

interface AuthenticationHandler {
    boolean start(Activity activity, AuthenticationRequest request);

    void stop();

    void setOnCompleteListener(OnCompleteListener listener);

    /** Hears the outcome: a(response) done, a() cancelled, a(error) failed. */
    interface OnCompleteListener {
        void onComplete(AuthenticationResponse response);

        void onCancel();

        void onError(Throwable error);
    }
}

// Stand-in for the Spotify Android auth library 1.0 (not served under this package): a way of signing in. start(Activity, request)
// starts it and tells whether it could, stop() stops it, the listener hears the outcome.
package com.spotify.sdk.android.authentication;

import android.app.Activity;

interface AuthenticationHandler {
    boolean start(Activity activity, AuthenticationRequest request);

    void stop();

    void setOnCompleteListener(OnCompleteListener listener);

    /** Hears the outcome of a sign-in. */
    interface OnCompleteListener {
        void onComplete(AuthenticationResponse response);

        void onCancel();

        void onError(Throwable error);
    }
}

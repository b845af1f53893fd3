// Stand-in for the Spotify Android auth library 1.0 (not served under this package): sign-in through the installed Spotify app.
// Signing in with Spotify is not available in this build, so it cannot start: startAuthActivity()
// is false.
package com.spotify.sdk.android.authentication;

import android.app.Activity;

class SpotifyNativeAuthUtil {
    private final Activity activity;
    private final AuthenticationRequest request;

    SpotifyNativeAuthUtil(Activity activity, AuthenticationRequest request) {
        this.activity = activity;
        this.request = request;
    }

    /** Starts the Spotify app's sign-in; false when it cannot. */
    boolean startAuthActivity() {
        return false;
    }

    /** Stops the sign-in. */
    void stopAuthActivity() {
    }
}

// Stand-in for the Spotify Android auth library 1.0 (not served under this package): a way of signing in. a(Activity, request)
// starts it and tells whether it could, a() stops it, a(listener) sets who hears the outcome.
package com.spotify.sdk.android.authentication;

import android.app.Activity;

interface b {
    boolean a(Activity activity, AuthenticationRequest request);

    void a();

    void a(a_2 listener);

    /** Hears the outcome: a(response) done, a() cancelled, a(error) failed. */
    interface a_2 {
        void a(AuthenticationResponse response);

        void a();

        void a(Throwable error);
    }
}

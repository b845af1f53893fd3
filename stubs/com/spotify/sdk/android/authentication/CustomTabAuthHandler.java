// Stand-in for the Spotify Android auth library 1.0 (not served under this package): sign-in in a browser custom tab. The Spotify
// accounts service is not reachable here, so this way cannot start (start is false).
package com.spotify.sdk.android.authentication;

import android.app.Activity;

class CustomTabAuthHandler implements AuthenticationHandler {

    @Override
    public boolean start(Activity activity, AuthenticationRequest request) {
        return false;
    }

    @Override
    public void stop() {
    }

    @Override
    public void setOnCompleteListener(AuthenticationHandler.OnCompleteListener listener) {
    }
}

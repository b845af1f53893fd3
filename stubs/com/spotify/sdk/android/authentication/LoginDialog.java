// Stand-in for the Spotify Android auth library 1.0 (not served under this package): the sign-in web dialog. The Spotify accounts
// service is not reachable here, so on show() the dialog reports an error to its listener and
// closes.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.app.Dialog;

class LoginDialog extends Dialog {
    private AuthenticationHandler.OnCompleteListener listener;

    LoginDialog(Activity activity, AuthenticationRequest request) {
        super(activity);
    }

    void setOnCompleteListener(AuthenticationHandler.OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        AuthenticationHandler.OnCompleteListener l = listener;
        if (l != null) {
            l.onError(new IllegalStateException("Spotify sign-in is not available"));
        }
    }

    /** Closes the dialog. */
    void close() {
        listener = null;
        dismiss();
    }
}

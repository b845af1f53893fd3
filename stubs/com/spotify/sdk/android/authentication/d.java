// Stand-in for the Spotify Android auth library 1.0 (not served under this package): the sign-in web dialog. The Spotify accounts
// service is not reachable here, so on show() the dialog reports an error to its listener and
// closes.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.app.Dialog;

class d extends Dialog {
    private b.a_2 listener;

    d(Activity activity, AuthenticationRequest request) {
        super(activity);
    }

    void a(b.a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        b.a_2 l = listener;
        if (l != null) {
            l.a(new IllegalStateException("Spotify sign-in is not available"));
        }
    }

    /** Closes the dialog. */
    void a() {
        listener = null;
        dismiss();
    }
}

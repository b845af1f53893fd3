package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.util.Log;

class h implements b {
    private d b;
    private b.a_2 c;
    private static String a = h.class.getSimpleName();

    h() {
    }

    /**
     * Always accepts. Since it is tried last, a request always ends up with some handler.
     */
    public boolean a(Activity activity, AuthenticationRequest request) {
        Log.d(a, "start");
        this.b = new d(activity, request);
        this.b.a(this.c);
        this.b.show();
        return true;
    }

    public void a() {
        Log.d(a, "stop");
        if(this.b != null) {
            // Cleared so a repeated stop does nothing.
            this.b.a();
            this.b = null;
        }

    }

    /**
     * May be called before or after start. An open dialog gets the new callback, including null.
     */
    public void a(b.a_2 callback) {
        this.c = callback;
        if(this.b != null) {
            this.b.a(this.c);
        }

    }
}

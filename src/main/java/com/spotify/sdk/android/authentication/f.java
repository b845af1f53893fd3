package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.util.Log;

class f implements b {

    private g b;
    private static String a = f.class.getSimpleName();

    f() {
    }

    @Override
    public void a(b.a_2 callback) {
        // The callback is ignored, so this handler never reports a response through it.
        ;
    }

    @Override
    public boolean a(Activity activity, AuthenticationRequest request) {
        Log.d(a, "start");
        this.b = new g(activity, request);
        return this.b.a();
    }

    @Override
    public void a() {
        Log.d(a, "stop");
        if(this.b != null) {
            // The reference is kept, so a later stop calls b() again.
            this.b.b();
        }

    }
}

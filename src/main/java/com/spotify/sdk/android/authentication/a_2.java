package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class a_2 {

    public static Intent a(Activity activity, AuthenticationRequest request) {
        Intent intent = LoginActivity.a(activity, request);
        intent.addFlags(67108864);
        return intent;
    }

    public static void a(Activity activity, int requestCode, AuthenticationRequest request) {
        activity.startActivityForResult(a(activity, request), requestCode);
    }

    /**
     * Gives an EMPTY response unless resultCode is -1 and the intent carries a response.
     */
    public static AuthenticationResponse a(int resultCode, Intent intent) {
        byte resultOk = -1;
        return resultCode == resultOk && LoginActivity.a(intent) != null ?  LoginActivity.a(intent) : (new AuthenticationResponse.a_2()).a(AuthenticationResponse.Type.EMPTY).a();
    }

    private a_2.a_3 e;
    private final Activity a;
    private List<b> d;
    private b c;
    private boolean b;

    /**
     * The order sets priority: the first handler whose start returns true is used.
     */
    public a_2(Activity activity) {
        this.d = new ArrayList<>();
        this.a = activity;
        this.d.add(new f());
        this.d.add(new c());
        this.d.add(new h());
    }

    void a(a_2.a_3 callback) {
        this.e = callback;
    }

    void a(AuthenticationRequest request) {
        // Ignores a second request while one is running. The flag is set before any handler is
        // tried.
        if(!this.b) {
            this.b = true;
            Iterator<b> iterator = this.d.iterator();

            while(iterator.hasNext()) {
                b handler = iterator.next();
                if(this.a(handler, request)) {
                    this.c = handler;
                    break;
                }
            }

        }
    }

    /**
     * Cancels the request. The callback gets a() at most once, then is dropped.
     */
    void a() {
        if(this.b) {
            this.b = false;
            this.a(this.c);
            if(this.e != null) {
                this.e.a();
                this.e = null;
            }

        }
    }

    void a(AuthenticationResponse response) {
        this.a(this.c, response);
    }

    /**
     * Finishes the request with a response. The callback is cleared so it fires only once.
     */
    private void a(b handler, AuthenticationResponse response) {
        this.b = false;
        this.a(handler);
        if(this.e != null) {
            this.e.a(response);
            this.e = null;
        }

    }

    private void a(b handler) {
        if(handler != null) {
            // Detached before stopping, so a stopped handler holds no callback into this object.
            handler.a(null);
            handler.a();
        }

    }

    private boolean a(final b handler, AuthenticationRequest request) {
        // Attached before start so a handler that answers during start reaches this object. Cancel
        // maps to EMPTY, and an error maps to ERROR with its message.
        handler.a(new b.a_2() {
            public void a(AuthenticationResponse response) {
                a_2.this.a(handler, response);
            }

            public void a() {
                AuthenticationResponse response = (new AuthenticationResponse.a_2()).a(AuthenticationResponse.Type.EMPTY).a();
                a_2.this.a(handler, response);
            }

            public void a(Throwable error) {
                AuthenticationResponse response = (new AuthenticationResponse.a_2()).a(AuthenticationResponse.Type.ERROR).d(error.getMessage()).a();
                a_2.this.a(handler, response);
            }
        });
        // A handler that refuses is stopped before the next one is tried.
        if(!handler.a(this.a, request)) {
            this.a(handler);
            return false;
        } else {
            return true;
        }
    }

    interface a_3 {
        void a(AuthenticationResponse response);

        void a();
    }
}

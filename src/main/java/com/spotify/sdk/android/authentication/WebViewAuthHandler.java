/*
 * Shows the login in a LoginDialog that reports to the listener the client sets; start always
 * returns true, and stop closes the dialog and drops it.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.util.Log;

class WebViewAuthHandler implements AuthenticationHandler {
    private LoginDialog loginDialog;
    private AuthenticationHandler.OnCompleteListener listener;
    private static String TAG = WebViewAuthHandler.class.getSimpleName();

    WebViewAuthHandler() {
    }

    public boolean start(Activity activity, AuthenticationRequest request) {
        Log.d(TAG, "start");
        this.loginDialog = new LoginDialog(activity, request);
        // Passes on a listener set before start, since the dialog does not exist until now.
        this.loginDialog.setOnCompleteListener(this.listener);
        this.loginDialog.show();
        return true;
    }

    public void stop() {
        Log.d(TAG, "stop");
        if(this.loginDialog != null) {
            this.loginDialog.close();
            this.loginDialog = null;
        }

    }

    public void setOnCompleteListener(AuthenticationHandler.OnCompleteListener callback) {
        this.listener = callback;
        // The client calls this with null before stop, so the dialog holds no client listener when
        // stop closes it.
        if(this.loginDialog != null) {
            this.loginDialog.setOnCompleteListener(this.listener);
        }

    }
}

/*
 * Starts the login through SpotifyNativeAuthUtil, and its startAuthActivity result tells the
 * client whether this handler took the request; stop passes on to stopAuthActivity.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.util.Log;

class SpotifyAuthHandler implements AuthenticationHandler {

    private SpotifyNativeAuthUtil nativeAuthUtil;
    private static String TAG = SpotifyAuthHandler.class.getSimpleName();

    SpotifyAuthHandler() {
    }

    @Override
    public void setOnCompleteListener(AuthenticationHandler.OnCompleteListener callback) {
        ;
    }

    @Override
    public boolean start(Activity activity, AuthenticationRequest request) {
        Log.d(TAG, "start");
        // Each start makes a new util, replacing the one an earlier start made.
        this.nativeAuthUtil = new SpotifyNativeAuthUtil(activity, request);
        return this.nativeAuthUtil.startAuthActivity();
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        if(this.nativeAuthUtil != null) {
            // The reference is kept, so a later stop calls stopAuthActivity() again.
            this.nativeAuthUtil.stopAuthActivity();
        }

    }
}

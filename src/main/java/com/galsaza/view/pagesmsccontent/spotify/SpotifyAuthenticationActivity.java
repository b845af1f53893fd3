package com.galsaza.view.pagesmsccontent.spotify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.authentication.AuthenticationClient;

/**
 * Runs a Spotify sign-in and hands its authorization code back to the caller as the extra
 * "SOPTIFY_CODE" (result OK). A failed or cancelled sign-in gives a result OK without a code,
 * which the caller shows as a failed login.
 */
public class SpotifyAuthenticationActivity extends Activity {

    private static final int REQUEST_CODE = 1337;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign-in opens as soon as the activity is created; its reply comes back to
        // onActivityResult under REQUEST_CODE.
        AuthenticationClient.openLoginActivity(this, REQUEST_CODE, new AuthenticationRequest());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result for any other request code is ignored, and the activity stays open until its
        // own reply comes.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);
        Intent result = new Intent();
        // Only a CODE response carries a code; any other response type leaves the extra out.
        if (response.getType() == AuthenticationResponse.Type.CODE) {
            result.putExtra("SOPTIFY_CODE", response.getCode());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}

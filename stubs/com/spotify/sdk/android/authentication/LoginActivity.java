// Stand-in for the Spotify Android auth library 1.0 (not served under this package): the activity that runs a sign-in for another
// activity and returns its outcome. Signing in with Spotify is not available in this build, so it
// returns an error response at once.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {
    static final String EXTRA_REQUEST = "request";
    static final String EXTRA_RESPONSE = "response";

    /** The intent that starts a sign-in for this request. */
    static Intent getAuthIntent(Activity activity, AuthenticationRequest request) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(EXTRA_REQUEST, request);
        return intent;
    }

    /** The response in a result intent, or null. */
    static AuthenticationResponse getResponseFromIntent(Intent intent) {
        return intent == null ? null : (AuthenticationResponse) intent.getSerializableExtra(EXTRA_RESPONSE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(EXTRA_RESPONSE, new AuthenticationResponse.Builder().setType(AuthenticationResponse.Type.ERROR)
                .setError("Spotify sign-in is not available").build());
        setResult(RESULT_OK, result);
        finish();
    }
}

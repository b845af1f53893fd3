// Stand-in for the Spotify Android auth library 1.0 (not served under this package): a sign-in request.
package com.spotify.sdk.android.authentication;

import java.io.Serializable;

public class AuthenticationRequest implements Serializable {
}

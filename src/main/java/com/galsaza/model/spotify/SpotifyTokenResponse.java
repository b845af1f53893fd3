/*
 * A token reply holding an access token and a refresh token; only the refresh token has a getter.
 */
package com.galsaza.model.spotify;

public class SpotifyTokenResponse {
    private String access_token;
    private String refresh_token;

    public String getRefresh_token() {
        return refresh_token;
    }
}

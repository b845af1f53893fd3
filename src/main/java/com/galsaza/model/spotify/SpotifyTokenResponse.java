package com.galsaza.model.spotify;

public class SpotifyTokenResponse {
    public String getRefresh_token() { return null; }
}

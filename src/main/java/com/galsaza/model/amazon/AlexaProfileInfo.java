package com.galsaza.model.amazon;

/**
 * The speaker's Alexa product profile: its product name, the client id and secret of the app's
 * security profile, the redirect URL of the sign-in, and the device serial number (dsn).
 */
public class AlexaProfileInfo {
    public String name;
    public String client_id;
    public String client_secert;
    /**
     * Redirect URL of the sign-in. It must match the one registered for the security profile.
     */
    public String url;
    public String dsn;
}

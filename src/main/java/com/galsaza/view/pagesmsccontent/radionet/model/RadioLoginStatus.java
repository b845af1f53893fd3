package com.galsaza.view.pagesmsccontent.radionet.model;

/**
 * Login states of the radio.net account, as stored in the "radionetconfig" preferences.
 */
public class RadioLoginStatus {
    public static final String loggedIn = "login";
    /**
     * LOGGED_IN and loggedIn are the same value, "login".
     */
    public static final String LOGGED_IN = loggedIn;
    public static final String loggedOut = "logout";
    /**
     * These strings are kept in preferences, so renaming one makes already stored states
     * unrecognised.
     */
    public static final String pendingLogin = "pendingLogin";
    public static final String loginFailed = "loginFailed";
    public static final String sessionExpired = "sessionExpired";
    public static final String GUEST = "guest";
    public static final String REGISTERED = "registered";
}

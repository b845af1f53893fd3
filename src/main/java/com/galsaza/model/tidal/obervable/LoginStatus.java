package com.galsaza.model.tidal.obervable;

/**
 * A service's login state as carried by a login-status MessageItem; message holds the
 * service's text (for Deezer the user id).
 */
public class LoginStatus {
    /**
     * Both fields are public and mutable; observers get the instance the publisher built.
     */
    public boolean loggedIn;
    public String message;

    /**
     * Neither argument is checked, so message may be null.
     */
    public LoginStatus(boolean loggedIn, String message) {
        this.loggedIn = loggedIn;
        this.message = message;
    }
}

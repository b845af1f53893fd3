package com.galsaza.model.qobuz.observable;

/**
 * The Qobuz login state carried by a Type_Login_Status message.
 */
public class LoginResult {
    /**
     * Public and not final, so it can change after construction.
     */
    public boolean loggedIn;

    public LoginResult(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}

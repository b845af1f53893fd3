package com.galsaza.model.qobuz.observable;

public class LoginResult {
    public boolean loggedIn;
}

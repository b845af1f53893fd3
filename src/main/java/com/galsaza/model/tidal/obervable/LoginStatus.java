package com.galsaza.model.tidal.obervable;

public enum LoginStatus {
    ;
    public boolean loggedIn;
    public String message;
}

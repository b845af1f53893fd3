/*
 * A signed-in user's state: name, suspension, status and message texts, password, catalog, access
 * and refresh tokens with expiry, and guid.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyGetUserInfoItem {
    public String username;
    public boolean isSuspended;
    public String state;
    public String msg;
    public String passwd;
    public String catalog;
    public String access_token;
    public String refresh_token;
    public String expires_in;
    public String guid;
}

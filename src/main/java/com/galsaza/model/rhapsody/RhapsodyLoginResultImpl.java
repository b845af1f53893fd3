/*
 * Extends the login reply with access and refresh tokens, expiry, token type, user names, guid and
 * catalog.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyLoginResultImpl extends RhapsodyLoginResult {
    public String accessToken;
    public String refreshToken;
    public String expiresIn;
    public String tokenType;
    public String userName;
    public String firstName;
    public String lastName;
    public String guid;
    public String catalog;
}

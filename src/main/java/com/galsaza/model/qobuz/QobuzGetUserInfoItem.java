package com.galsaza.model.qobuz;

/**
 * Holds a signed-in user's account fields as public strings, including auth_token, password and a
 * msg text. The nested credentialItem stays null until assigned, so readers must check it before
 * reading its flags.
 */
public class QobuzGetUserInfoItem {
    public String username;
    public QobuzCredentialItem credentialItem;
    public String auth_token;
    public String msg;
    public String id;
    public String email;
    public String login;
    public String firstname;
    public String lastname;
    public String country_code;
    public String language_code;
    public String zone;
    public String store;
    public String country;
    public String avatar;
    public String password;
    public String guid;
}

package com.galsaza.model.deezer;

/**
 * The speaker's reply to a Deezer login: the account, or error and message when it failed.
 */
public class DeezerLoginUserInfoItem extends DeezerUserInfoItem {
    /**
     * Check error before reading the inherited account fields.
     */
    public String error;
    public String message;
}

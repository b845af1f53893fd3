package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Body of a sign-in; the password is encrypted with the server's public key.
 */
public class SignInUpload {

    public String username;
    /**
     * Holds EncryptUtil's Base64 output, not the typed password.
     */
    public String password;
}

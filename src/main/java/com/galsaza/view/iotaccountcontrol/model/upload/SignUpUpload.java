package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Body of a sign-up; the password is encrypted with the server's public key.
 */
public class SignUpUpload {

    public String username;
    /**
     * Encrypted like SignInUpload's password; email receives the confirmation code.
     */
    public String password;
    public String email;
}

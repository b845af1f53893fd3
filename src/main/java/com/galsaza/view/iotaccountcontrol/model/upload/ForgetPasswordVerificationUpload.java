package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Body of a password reset with the e-mailed code; the new password is encrypted.
 */
public class ForgetPasswordVerificationUpload {

    public String username;
    public String code;
    /**
     * Set to the encrypted Base64 text from EncryptUtil, never the typed password.
     */
    public String newPassword;
}

package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Body of a request for a password-reset code.
 */
public class ForgetPasswordUpload {

    /**
     * Names the account; the reset code is then e-mailed to it.
     */
    public String username;
}

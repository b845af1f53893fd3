package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Body of a sign-up confirmation with the e-mailed code.
 */
public class VerificationUpload {

    public String username;
    /**
     * The e-mailed code, kept as text so that leading zeros survive.
     */
    public String code;
}

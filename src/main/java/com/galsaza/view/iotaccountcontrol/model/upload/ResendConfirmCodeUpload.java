package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Body of a request to send the confirmation code again.
 */
public class ResendConfirmCodeUpload {

    /**
     * Names the unconfirmed account whose code is sent again.
     */
    public String username;
}

package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Body of a look-up of an account by user name.
 */
public class LookUpMemberUsernameUpload {

    /**
     * Names the account whose status ConfirmUserInfo reports.
     */
    public String username;
}

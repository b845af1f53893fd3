package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Body of a look-up of an account by e-mail.
 */
public class LookUpMemberEmailUpload {

    /**
     * The only field; LookEmailCallBack returns the matching user name.
     */
    public String email;
}

package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Body of a token refresh.
 */
public class RefreshTokenUpload {

    public String username;
    /**
     * Pairs the user name with the refresh token from an earlier LoginCallBack.
     */
    public String refreshToken;
}

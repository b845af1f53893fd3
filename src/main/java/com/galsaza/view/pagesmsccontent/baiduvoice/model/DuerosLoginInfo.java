package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import java.io.Serializable;

/**
 * DuerOS sign-in state of a speaker ("login" or "not login"), the authorization code of a
 * sign-in, and the tokens that the code was exchanged for.
 */
public class DuerosLoginInfo implements Serializable {

    public String msg;
    public String code;
    public String requestType;
    public String access_token;
    public String refresh_token;
    public String token_type;
    /**
     * Held as text, not a number; parse it before any time arithmetic.
     */
    public String expires_in;
}

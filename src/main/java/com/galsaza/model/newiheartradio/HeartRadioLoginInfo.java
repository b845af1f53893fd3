/*
 * The account and session fields of an iHeartRadio login, as plain public fields.
 */
package com.galsaza.model.newiheartradio;

public class HeartRadioLoginInfo extends HeartRadioLoginBase {
    public String userId;
    public String userName;
    public String password;
    public String sessionId;
    public String countryCode;
    public String status;
    public String subStatus;
    public String userMessage;
    /**
     * This field hides the base class's msg, so reading msg through a HeartRadioLoginBase
     * reference gets a different field.
     */
    public String msg;
    public String token;
    public String account;
}

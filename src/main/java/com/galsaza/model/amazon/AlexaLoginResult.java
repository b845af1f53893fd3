package com.galsaza.model.amazon;

/**
 * The speaker's Alexa sign-in: its state ("login" / "not login") as the speaker reports it, or
 * the tokens from a code exchange with the authorization server.
 */
public class AlexaLoginResult {
    /**
     * msg is set when the speaker reports its state. The token fields are set after a code
     * exchange.
     */
    public String msg;
    public String authCode;
    public String tokenLabel;
    public String accessToken;
    public String refreshToken;
    public String tokenType;
    public String expiresIn;
}

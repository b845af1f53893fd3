package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of the IoT account server to a sign-in or a token refresh: code ("0" on success),
 * message, and the tokens.
 */
public class LoginCallBack {

    /**
     * code is text; success is "0", checked with equals. There are no setters.
     */
    private String code;
    private String message;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResultBean getResult() {
        return result;
    }

    /**
     * Both tokens come back on sign-in and on refresh. refreshToken is the value a later
     * RefreshTokenUpload carries.
     */
    public static class ResultBean {

        private String accessToken;
        private String refreshToken;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}

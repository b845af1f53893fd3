package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of the IoT account server to a user look-up: code ("0" on success) and the account's
 * status ("CONFIRMED" or "UNCONFIRMED").
 */
public class ConfirmUserInfo {

    /**
     * code is a String; "0" means success, so compare with equals.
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
     * userStatus is "CONFIRMED" or "UNCONFIRMED"; any other text matches neither.
     */
    public static class ResultBean {

        private String userStatus;

        public String getUserStatus() {
            return userStatus;
        }
    }
}

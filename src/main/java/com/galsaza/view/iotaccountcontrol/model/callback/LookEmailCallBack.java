package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of the IoT account server to a look-up by e-mail: code ("0" on success), message and
 * the user name of the account.
 */
public class LookEmailCallBack {

    /**
     * code is a String; "0" marks success, compared with equals.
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
     * Maps an e-mail address to the user name that the other account requests are keyed by.
     */
    public static class ResultBean {

        private String username;

        public String getUsername() {
            return username;
        }
    }
}

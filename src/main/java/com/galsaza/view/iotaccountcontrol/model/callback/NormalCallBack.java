package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of the IoT account server that carries only a code ("0" on success) and a message.
 */
public class NormalCallBack {

    /**
     * code is a String; "0" means success, so compare with equals.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

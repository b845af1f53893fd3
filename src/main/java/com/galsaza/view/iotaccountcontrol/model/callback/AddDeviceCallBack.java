package com.galsaza.view.iotaccountcontrol.model.callback;

/**
 * Reply of the IoT cloud to a device registration: code ("0" on success), message, and the
 * device's identity and credentials that the speaker is given.
 */
public class AddDeviceCallBack {

    /**
     * code is text, so test it with equals("0"), not ==. There are no setters; values come only
     * from the parsed reply.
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
     * Carries the device's private key and certificate to pass to the speaker. Keep these values
     * out of any log.
     */
    public static class ResultBean {

        private String deviceUid;
        private String clientRestEndpoint;
        private String certificatePem;
        private String privateKey;

        public String getDeviceUid() {
            return deviceUid;
        }

        public String getClientRestEndpoint() {
            return clientRestEndpoint;
        }

        public String getCertificatePem() {
            return certificatePem;
        }

        public String getPrivateKey() {
            return privateKey;
        }
    }
}

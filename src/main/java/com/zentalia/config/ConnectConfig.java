/*
 * Connection settings for a device: name, password, pairing code, token and an auto-retry flag.
 * They are filled through a nested Builder whose build copies its values into a new instance.
 * autoRetry defaults to true and the string fields default to null.
 */
package com.zentalia.config;

public class ConnectConfig {

    private boolean autoRetry = true;

    /**
     * Static, so it is shared process-wide and not part of any built instance.
     */
    public static boolean defaultSecure = true;

    private String deviceName = null;

    private String password = null;

    private String pairingCode = null;

    private String token = null;

    public String getDeviceName() {
        return deviceName;
    }

    public String getPassword() {
        return password;
    }

    public String getPairingCode() {
        return pairingCode;
    }

    public String getToken() {
        return token;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public static class Builder {

        private boolean autoRetry = true;

        private String deviceName = null;

        private String password = null;

        private String pairingCode = null;

        private String token = null;

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setPairingCode(String pairingCode) {
            this.pairingCode = pairingCode;
            return this;
        }

        /**
         * The builder can be reused, and each build yields an independent ConnectConfig holding a
         * snapshot of the current values.
         */
        public ConnectConfig build() {
            ConnectConfig options = new ConnectConfig();
            options.autoRetry = autoRetry;
            options.deviceName = deviceName;
            options.password = password;
            options.pairingCode = pairingCode;
            options.token = token;
            return options;
        }
    }
}

package com.zentalia.bonjour.config;

/**
 * Settings of the Bonjour library. The static fields are what BonjourServiceManager reads; an
 * instance carries values for BonjourServiceManager.applyConfig to copy into them.
 */
public class BonjourConfig {

    /** Report a device only after a TCP connection to it succeeds, and keep that connection. */
    public static boolean longConnection = false;
    /** Stop browsing while Wi-Fi is down and browse again when it returns. */
    public static boolean wifiMonitor = false;
    /** Keep resolved devices in a database and skip resolving the ones found there. */
    public static boolean databaseCache = false;
    /** Ignore goodbye messages, so devices are only lost through the lost checks. */
    public static boolean ignoreByebye = false;

    private boolean longConnectionValue;
    private boolean wifiMonitorValue;
    private boolean databaseCacheValue;
    private boolean ignoreByebyeValue;

    /**
     * Private, so instances come only from Builder.
     */
    private BonjourConfig() {
    }

    public boolean isLongConnection() {
        return longConnectionValue;
    }

    public boolean isWifiMonitor() {
        return wifiMonitorValue;
    }

    public boolean isDatabaseCache() {
        return databaseCacheValue;
    }

    public boolean isIgnoreByebye() {
        return ignoreByebyeValue;
    }

    public static class Builder {

        /**
         * Only this value is ever set, so a built config always has the other three values false.
         */
        private boolean wifiMonitor = false;

        /** Turns the Wi-Fi monitor on; the other settings stay off. */
        public Builder setEnabled(boolean enabled) {
            // Sets only the Wi-Fi monitor value, whatever the method name suggests.
            this.wifiMonitor = enabled;
            return this;
        }

        public BonjourConfig build() {
            BonjourConfig config = new BonjourConfig();
            config.wifiMonitorValue = wifiMonitor;
            return config;
        }
    }
}

/*
 * Holds per-connection BLE settings that are built through the nested Builder, because the
 * constructor is private. Three static fields sit alongside as global state shared by every
 * instance. The Builder defaults match the field defaults, so an untouched builder yields packet
 * size 20, no auto-reconnect and null UUIDs.
 */
package com.zentalia.config;

public class BleConfig {

    /**
     * These three statics are process-wide and not set by the Builder. A change to them is seen by
     * every caller, whatever config it holds.
     */
    public static boolean verbose = false;
    public static int scanTimeout = 20000;
    public static int errorCount = 0;

    private boolean autoReconnect = false;
    private int packetSize = 20;
    private int writeDelay = 0;

    private String serviceUuid = null;
    private String characteristicUuid = null;
    private String writeUuid = null;
    private String notifyUuid = null;

    private BleConfig() {
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public String getCharacteristicUuid() {
        return characteristicUuid;
    }

    public int getWriteDelay() {
        return writeDelay;
    }

    public String getWriteUuid() {
        return writeUuid;
    }

    public String getNotifyUuid() {
        return notifyUuid;
    }


    /**
     * Values wait here until build copies them into a new BleConfig. Setter calls made after build
     * do not alter configs already built.
     */
    public static class Builder {

        private String serviceUuid = null;
        private String characteristicUuid = null;
        private String writeUuid = null;
        private String notifyUuid = null;
        private int packetSize = 20;
        private boolean autoReconnect = false;
        private int writeDelay = 0;

        public Builder setPacketSize(int packetSize) {
            this.packetSize = packetSize;
            return this;
        }

        public Builder setAutoReconnect(boolean autoReconnect) {
            this.autoReconnect = autoReconnect;
            return this;
        }

        public Builder setServiceUuid(String serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public BleConfig build() {
            BleConfig options = new BleConfig();
            options.autoReconnect = autoReconnect;
            options.packetSize = packetSize;
            options.serviceUuid = serviceUuid;
            options.characteristicUuid = characteristicUuid;
            options.writeUuid = writeUuid;
            options.notifyUuid = notifyUuid;
            return options;
        }

    }
}

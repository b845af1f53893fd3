package com.galsaza.model;

/**
 * A change of a device's play queue, as the speaker reports it: which device, what changed and
 * the new value (the current index for CurrentIndex).
 */
public class PlayQueueMessage {

    public enum PlayQueueMessageType {
        CurrentIndex,
        CurretPlayListName
    }

    private final String uuid;
    private final PlayQueueMessageType type;
    /**
     * Text, not a number. For CurrentIndex it holds the index, which the reader must parse.
     */
    private final String index;

    public PlayQueueMessage(String uuid, PlayQueueMessageType type, String index) {
        this.uuid = uuid;
        this.type = type;
        this.index = index;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns the same value as getUuid.
     */
    public String getDeviceUuid() {
        return uuid;
    }

    public PlayQueueMessageType getType() {
        return type;
    }

    public String getIndex() {
        return index;
    }
}

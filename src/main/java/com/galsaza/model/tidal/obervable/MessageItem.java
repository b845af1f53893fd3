package com.galsaza.model.tidal.obervable;

/**
 * One TidalObservable message: its type and, for login-status types, the login state.
 */
public class MessageItem {
    private MessageType type;
    private LoginStatus message;

    /**
     * Leaves the login status null, so getMessage returns null for items built this way.
     */
    public MessageItem(MessageType type) {
        this.type = type;
    }

    public MessageItem(MessageType type, LoginStatus message) {
        this.type = type;
        this.message = message;
    }

    public MessageType getType() {
        return type;
    }

    public LoginStatus getMessage() {
        return message;
    }
}

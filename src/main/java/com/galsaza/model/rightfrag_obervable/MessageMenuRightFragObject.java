package com.galsaza.model.rightfrag_obervable;

/**
 * One device-list event sent by RightFragObservable: its type and an optional payload.
 */
public class MessageMenuRightFragObject {
    /**
     * Both fields are final, so an event cannot change once observers receive it.
     */
    private final MessageType type;
    /**
     * This is null for the notify methods that carry no payload.
     */
    private final Object message;

    public MessageMenuRightFragObject(MessageType type, Object message) {
        this.type = type;
        this.message = message;
    }

    public MessageType getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }
}

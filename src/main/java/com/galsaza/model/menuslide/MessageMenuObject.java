package com.galsaza.model.menuslide;

/**
 * One slide-menu event: its type and an optional payload that observers cast by type.
 */
public class MessageMenuObject {
    private MessageMenuType type;
    /**
     * Null unless setMessage is called. Observers cast it according to type.
     */
    private Object message;

    public MessageMenuObject(MessageMenuType type) {
        this.type = type;
    }

    public MessageMenuType getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }
}

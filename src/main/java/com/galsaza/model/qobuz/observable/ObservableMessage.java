package com.galsaza.model.qobuz.observable;

/**
 * One QobuzObservable message: its type and, for Type_Login_Status, the login result.
 */
public class ObservableMessage {
    private MessageType type;
    private LoginResult result;

    /**
     * Leaves result null, so getResult() on this message returns null.
     */
    public ObservableMessage(MessageType type) {
        this.type = type;
    }

    /**
     * Nothing checks that the result matches the type.
     */
    public ObservableMessage(MessageType type, LoginResult result) {
        this.type = type;
        this.result = result;
    }

    public MessageType getType() {
        return type;
    }

    public LoginResult getResult() {
        return result;
    }
}

package com.galsaza.model.qobuz.observable;

public class ObservableMessage {
    public boolean getType() { return false; }
    public LoginResult getResult() { return null; }
    public boolean getMessageType() { return false; }
}

package com.galsaza.model.tidal.obervable;

public class MessageItem {
    public boolean getType() { return false; }
    public boolean getMessage() { return false; }
}

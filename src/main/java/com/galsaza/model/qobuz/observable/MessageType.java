package com.galsaza.model.qobuz.observable;

public enum MessageType {
    ;
}

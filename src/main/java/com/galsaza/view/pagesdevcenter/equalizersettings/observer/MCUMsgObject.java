/*
 * Pairs an EqualizerMsgData type with a message payload of any type; both are set in the
 * constructor and reached outside the package only through the getters.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.observer;

import java.io.Serializable;

public class MCUMsgObject implements Serializable {
    EqualizerMsgData type = null;
    Object message = null;

    public MCUMsgObject(EqualizerMsgData type, Object message){
        this.type = type;
        this.message = message;

    }


    public EqualizerMsgData getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }
}

package com.galsaza.model.rightfrag_obervable;

import java.io.Serializable;

/**
 * Payload of a device-list update: the device it concerns and an optional value (the volume for
 * a volume update).
 */
public class MessageDataItem implements Serializable {
    /**
     * The item serializes only if the runtime value of obj is serializable too.
     */
    public String strDevUUID;
    public Object obj;
}

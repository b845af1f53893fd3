package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.model.DeviceItem;

import java.io.Serializable;

/**
 * What the Alexa pages need: the speaker and the frame that hosts the pages.
 */
public class DataInfo implements Serializable {

    /**
     * DeviceItem must be Serializable too for this object to serialize.
     */
    public DeviceItem deviceItem;
    public int frameId;
}

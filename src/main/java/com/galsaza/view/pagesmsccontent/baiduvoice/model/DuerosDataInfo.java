package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import com.galsaza.model.DeviceItem;

import java.io.Serializable;

/**
 * What the DuerOS pages need: the speaker, the frame that hosts the pages and the page they were
 * opened from (0 the menu, 1 the device-add flow, 2 the device settings).
 */
public class DuerosDataInfo implements Serializable {

    public DeviceItem deviceItem;
    public int frameId;
    public int fromAddr;

    /**
     * Only fromAddr is set here; deviceItem stays null and frameId 0 until assigned.
     */
    public DuerosDataInfo(int fromAddr) {
        this.fromAddr = fromAddr;
    }
}

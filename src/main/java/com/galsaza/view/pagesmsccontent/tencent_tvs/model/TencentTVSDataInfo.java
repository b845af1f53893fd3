package com.galsaza.view.pagesmsccontent.tencent_tvs.model;

import com.galsaza.model.DeviceItem;

/** What the TVS pages need: the speaker, the page they were opened from, the frame to use. */
public class TencentTVSDataInfo {
    private int fromAddr;
    private int frameId;
    /**
     * Null until setDeviceItem is called. getUserInfo answers a null device with failure -301.
     */
    private DeviceItem deviceItem;

    public void setFromAddr(int fromAddr) {
        this.fromAddr = fromAddr;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }
}

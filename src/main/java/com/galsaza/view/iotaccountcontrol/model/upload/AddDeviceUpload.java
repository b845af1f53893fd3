package com.galsaza.view.iotaccountcontrol.model.upload;

import com.galsaza.view.iotaccountcontrol.model.callback.GetPDADeviceInfoCallBack;

import java.util.List;

/**
 * Body of a device registration with the IoT cloud: the device's identity and its endpoint
 * description, and the devices attached to it.
 */
public class AddDeviceUpload {

    public String deviceName;
    public String deviceGroupName;
    public String deviceUid;
    public String activationCode;
    public String macAddress;
    public String deviceTypeId;
    public String deviceVersion;
    /**
     * Typed as the device-info reply, so that reply object can be sent on as the endpoint
     * description.
     */
    public GetPDADeviceInfoCallBack deviceEndpoint;
    public List<ChildDevicesBean> childDevices;

    /** A device attached to the registered one. */
    public static class ChildDevicesBean {
    }
}

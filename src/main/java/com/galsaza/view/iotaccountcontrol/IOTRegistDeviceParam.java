package com.galsaza.view.iotaccountcontrol;

import android.content.Context;

import com.galsaza.model.DeviceItem;

/**
 * What a device registration with the IoT cloud needs: the speaker, the screen that asks for it,
 * and whether the registrar shows its own loading dialog.
 */
public class IOTRegistDeviceParam {

    public DeviceItem deviceItem;
    public Context cxt;
    /**
     * When false, the registrar shows no loading dialog, and any progress display is the caller's.
     */
    public boolean bShowDlg;
}

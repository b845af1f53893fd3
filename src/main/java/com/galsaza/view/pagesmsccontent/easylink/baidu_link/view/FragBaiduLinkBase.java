/*
 * Base fragment for the link steps that holds the selected DuerApDevice, its name and a pin code
 * so that later steps can read them.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

public class FragBaiduLinkBase extends FragDirectLinkBase {
    /**
     * These fields are static, so every instance and subclass reads and writes the same values,
     * and the values outlive any single fragment. The setters assign through this, but they still
     * change the shared value.
     */
    private static DuerApDevice device;
    private static String deviceName = "";
    private static String pinCode = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug("EZLINK", getTagName() + "onCreate");

    }

    /**
     * Returns the device last stored by setDevice, or null if none was set.
     */
    public DuerApDevice loadEntries() {
        return device;
    }

    public void setDevice(DuerApDevice device) {
        this.device = device;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }



}

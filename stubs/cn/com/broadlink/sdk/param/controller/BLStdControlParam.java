// Stand-in for the BroadLink device/cloud SDK (not served): BLStdControlParam, what the SDK code calls on it.
package cn.com.broadlink.sdk.param.controller;

import java.util.ArrayList;

public class BLStdControlParam {
    private String action;

    private java.util.ArrayList<String> params;

    private java.util.ArrayList<java.util.ArrayList<cn.com.broadlink.sdk.data.controller.BLStdData.Value>> vals;

    public java.util.ArrayList<String> getParams() {
        return params;
    }

    public java.util.ArrayList<java.util.ArrayList<cn.com.broadlink.sdk.data.controller.BLStdData.Value>> getVals() {
        return vals;
    }

    public void setAction(String action) {
        this.action = action;
    }
}

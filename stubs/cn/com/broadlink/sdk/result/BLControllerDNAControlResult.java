// Stand-in for the BroadLink device/cloud SDK (not served): BLControllerDNAControlResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result;

import org.json.JSONObject;

public class BLControllerDNAControlResult extends cn.com.broadlink.base.BLBaseResult {
    private JSONObject data;

    public JSONObject getData() {
        return data;
    }
}

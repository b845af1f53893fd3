/*
 * Holds one device's description as public mutable fields. They are filled either by hand through
 * the empty constructor or by parsing a JSON string together with the device's IP. The parsing
 * constructor sets only a subset of the fields; others such as qimei, qua, imei or the bind and
 * enroll times keep their defaults unless assigned directly. toString renders the parsed fields
 * for logging, and toSimpleString renders a short subset of binding state and identity.
 */
package com.tencent.ai.tvs.info;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    
    public String ip;
    public String qimei;
    public String lc;
    public String deviceType;
    public String productId;
    public String qua;
    public String imei;
    public String deviceMark;
    public String dsn;
    public String deviceOEM;
    public String deviceName;
    public String deviceOEMUrl;
    public long bindTime;
    public long enrollTime;
    public String os;
    public String mac;
    public String deviceSerial;
    public String deviceId;
    public String guid;
    public String packageName;
    public int bindAccountType;
    public String bindOpenId;
    public boolean isBinded;

    public DeviceManager() {
    }

    /**
     * An empty or null deviceInfo returns at once, leaving every field, ip included, at its
     * default of null, 0 or false. A malformed string makes the JSONObject constructor throw
     * before ip is assigned, so the same all-default state results after the stack trace is
     * printed.
     */
    public DeviceManager(String deviceIp, String deviceInfo) {
        if (deviceInfo == null || "".equals(deviceInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo);
            ip = deviceIp;
            // optString yields an empty string for a missing key, so absent keys leave these
            // fields empty rather than null; optInt and optBoolean below fall back to 0 and false.
            dsn = jsonObject.optString("DSN");
            deviceOEM = jsonObject.optString("manufacturer");
            deviceName = jsonObject.optString("deviceName");
            deviceOEMUrl = jsonObject.optString("brandIconUrl");
            mac = jsonObject.optString("MAC");
            os = jsonObject.optString("OS");
            guid = jsonObject.optString("guid");
            packageName = jsonObject.optString("package");
            bindAccountType = jsonObject.optInt("type");
            bindOpenId = jsonObject.optString("openId");
            isBinded = jsonObject.optBoolean("isbinded");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        String result = "ip='" + ip +
                "', dsn='" + dsn +
                "', manufacturer='" + deviceOEM +
                "', deviceName='" + deviceName +
                "', brandIconUrl='" + deviceOEMUrl +
                "', mac='" + mac +
                "', os='" + os +
                "', guid='" + guid +
                "', packageName=" + packageName +
                ", bindAccountType='" + bindAccountType +
                "', bindOpenId=" + bindOpenId +
                ", isBinded=" + isBinded;
        return result;
    }

    public String toSimpleString() {
        return "isBinded=" + isBinded + ",oem=" + deviceOEM + ",deviceName=" + deviceName + ",guid=" + guid;
    }

}

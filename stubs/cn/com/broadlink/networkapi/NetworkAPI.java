// Stand-in for the BroadLink device/cloud SDK (not served): NetworkAPI, the native network library. It is not part of this build, so every call answers the error reply.
package cn.com.broadlink.networkapi;

import android.content.Context;

public class NetworkAPI {
    /** The error status of a call that cannot be made here. */
    public static final int ERROR_NOT_AVAILABLE = -1;
    static final String NOT_AVAILABLE = "the BroadLink SDK is not available";
    static final String NOT_AVAILABLE_JSON = "{\"status\":-1,\"msg\":\"" + NOT_AVAILABLE + "\"}";


    private static final NetworkAPI INSTANCE = new NetworkAPI();


    public String SDKInit(String param) {
        return NOT_AVAILABLE_JSON;
    }

    public String deviceProbe(String param) {
        return NOT_AVAILABLE_JSON;
    }

    public static NetworkAPI getInstance(Context context) {
        return INSTANCE;
    }

    private static <R extends cn.com.broadlink.base.BLBaseResult> R notAvailable(R result) {
        result.setStatus(ERROR_NOT_AVAILABLE);
        result.setMsg(NOT_AVAILABLE);
        return result;
    }
}

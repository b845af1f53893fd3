// Stand-in for the BroadLink device/cloud SDK (not served): ClientInfo, the client identity.
package cn.com.broadlink.sdk.client;

public class ClientInfo {
    /** The error status of a call that cannot be made here. */
    public static final int ERROR_NOT_AVAILABLE = -1;
    static final String NOT_AVAILABLE = "the BroadLink SDK is not available";
    static final String NOT_AVAILABLE_JSON = "{\"status\":-1,\"msg\":\"" + NOT_AVAILABLE + "\"}";


    private static final ClientInfo INSTANCE = new ClientInfo();


    public static ClientInfo getInstance() {
        return INSTANCE;
    }

    private static <R extends cn.com.broadlink.base.BLBaseResult> R notAvailable(R result) {
        result.setStatus(ERROR_NOT_AVAILABLE);
        result.setMsg(NOT_AVAILABLE);
        return result;
    }
}

// Stand-in for the BroadLink device/cloud SDK (not served): HttpUtils, HTTP calls.
package cn.com.broadlink.base;

import java.util.Map;

/**
 * HTTP calls of the SDK. The BroadLink cloud is not reachable from this build, so a call is not
 * sent and answers the SDK's error reply.
 */
public final class HttpUtils {
    /** The error status of a call that cannot be made here. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    private HttpUtils() {
    }

    public static String post(String url, Map<String, String> headers, byte[] body, int timeoutMillis, RequestConfig config) {
        return "{\"status\":" + ERROR_NOT_AVAILABLE + ",\"msg\":\"the BroadLink cloud is not available\"}";
    }
}

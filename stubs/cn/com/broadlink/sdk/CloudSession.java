// Stand-in for the BroadLink device/cloud SDK (not served): CloudSession, the cloud session. The BroadLink cloud is not reachable, so every call answers status ERROR_NOT_AVAILABLE.
package cn.com.broadlink.sdk;

import cn.com.broadlink.sdk.result.controller.BLBaseBodyResult;
import cn.com.broadlink.sdk.result.controller.BLDownloadScriptResult;

public class CloudSession implements cn.com.broadlink.base.SdkApi {
    /** The error status of a call that cannot be made here. */
    public static final int ERROR_NOT_AVAILABLE = -1;
    static final String NOT_AVAILABLE = "the BroadLink SDK is not available";
    static final String NOT_AVAILABLE_JSON = "{\"status\":-1,\"msg\":\"" + NOT_AVAILABLE + "\"}";


    public cn.com.broadlink.networkapi.NetworkAPI networkApi;

    public String lid;

    public String userId;

    public BLBaseBodyResult getBodyResult(int id) {
        return notAvailable(new BLBaseBodyResult());
    }

    public BLBaseBodyResult getBodyResultByCode(int code, int account) {
        return notAvailable(new BLBaseBodyResult());
    }

    public BLBaseBodyResult getBodyResultByKey(String key, String value, String account) {
        return notAvailable(new BLBaseBodyResult());
    }

    public BLBaseBodyResult getBodyResultByRange(int start, int end) {
        return notAvailable(new BLBaseBodyResult());
    }

    public BLBaseBodyResult getBodyResultPaged(int pageIndex, int pageSize) {
        return notAvailable(new BLBaseBodyResult());
    }

    public BLBaseBodyResult getBodyResultTriple(int status, int pageSize, int pageIndex) {
        return notAvailable(new BLBaseBodyResult());
    }

    public BLDownloadScriptResult getDownloadScript(String url, String filePath, String randKey) {
        return notAvailable(new BLDownloadScriptResult());
    }

    private static <R extends cn.com.broadlink.base.BLBaseResult> R notAvailable(R result) {
        result.setStatus(ERROR_NOT_AVAILABLE);
        result.setMsg(NOT_AVAILABLE);
        return result;
    }
}

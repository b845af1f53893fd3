// Stand-in for the BroadLink device/cloud SDK (not served): BLIrdaConLib, the infrared code library. It is not part of this build, so no code is generated (null).
package cn.com.broadlink.blirdaconlib;

public class BLIrdaConLib {
    /** The error status of a call that cannot be made here. */
    public static final int ERROR_NOT_AVAILABLE = -1;
    static final String NOT_AVAILABLE = "the BroadLink SDK is not available";
    static final String NOT_AVAILABLE_JSON = "{\"status\":-1,\"msg\":\"" + NOT_AVAILABLE + "\"}";


    public byte[] generateAcIrCode(String codePath, int offset, int length, BLIrdaConState state) {
        return null;
    }

    private static <R extends cn.com.broadlink.base.BLBaseResult> R notAvailable(R result) {
        result.setStatus(ERROR_NOT_AVAILABLE);
        result.setMsg(NOT_AVAILABLE);
        return result;
    }
}

/*
 * Holds decoded response data. The static byte arrays keep keys and signatures shared by all
 * instances, and the instance fields are filled through BaseResponseParser's shared sessionState
 * by each parser.
 */
package oicq.wlogin_sdk.response;

import java.util.List;

public class SessionState {
    public static byte[] sessionKeyA = new byte[0];
    public static byte[] tgtKeyCipher = new byte[0];
    public static byte[] d2 = new byte[0];
    public static byte[] tgtQrData = new byte[0];
    public static boolean serverFlag = false;
    public long uin = 0;
    public int result = 0;
    public long timestamp = 0;
    public byte[] tlvBody = new byte[0];
    /**
     * Stays null until a successful key or QR parse creates it.
     */
    public List<byte[]> tlvList = null;
    public byte[] errorMessage = new byte[0];
    public byte[] extraBytes = new byte[0];
    public long serialNumber = 0;
    public byte[] secret = new byte[0];
    public long unixTime = 0;
    public int retryInterval = 0;

    public int attempts = 0;
    public byte[] cookie = new byte[0];
    public int subCode = 0;
    public byte[] pinCode = new byte[0];

}

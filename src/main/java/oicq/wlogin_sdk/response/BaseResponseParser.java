/*
 * Shared base for the response parsers: it holds per-parser header settings and strips a fixed
 * 43-byte header (headerLength) before a subclass reads the payload.
 */
package oicq.wlogin_sdk.response;

public class BaseResponseParser {
    public static int sequence = 0;
    public static int maxRetries = 50;
    /**
     * Static, so every parser instance writes its results into this one SessionState.
     */
    public static SessionState sessionState = new SessionState();
    public int version = 114;
    public int commandId = 0;
    public int status = 0;
    public int headerLength = 43;
    public int formatVersion = 1;
    public int footerLength = 28;
    public int ivLength = 14;

    // Returns the bytes after the fixed-size header, or null when nothing follows it.
    protected byte[] stripHeader(byte[] data, int offset) {
        if (data.length <= this.headerLength) return null;
        byte[] payload = new byte[(data.length - this.headerLength)];
        System.arraycopy(data, this.headerLength, payload, 0, payload.length);
        return payload;
    }
}

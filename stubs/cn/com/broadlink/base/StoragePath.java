// Stand-in for the BroadLink device/cloud SDK (not served): StoragePath, the infrared code folder.
package cn.com.broadlink.base;

public final class StoragePath {
    /** The folder of downloaded infrared codes; set by SdkPaths.init. */
    public static String irCodeDir;

    private StoragePath() {
    }
}

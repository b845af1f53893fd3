// Stand-in for the BroadLink device/cloud SDK (not served): FilePaths, the script folder.
package cn.com.broadlink.base;

public final class FilePaths {
    /** The folder of downloaded device scripts; set by SdkPaths.init. */
    public static String scriptDir;

    private FilePaths() {
    }
}

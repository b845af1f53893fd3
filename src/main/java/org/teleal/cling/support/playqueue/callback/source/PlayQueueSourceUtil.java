/*
 * Classifies play-queue source type strings, mostly by suffix, some by exact name or
 * case-insensitive substring; every test returns false for null.
 */
package org.teleal.cling.support.playqueue.callback.source;

public class PlayQueueSourceUtil implements PlayQueueSources {
    public static boolean isRemoteLocal(String type) {
        // Any device's remote-local queue matches, since only the underscore-prefixed suffix is
        // checked; isRemoteLocalExact requires this device's own name.
        return type == null ? false : type.endsWith("_" + "RemoteLocal");
    }

    public static boolean isRemoteLocalExact(String type) {
        return type == null ? false : type.equals(REMOTE_LOCAL);
    }

    public static boolean isTuneIn(String type) {
        return type == null ? false : type.endsWith("TuneIn");
    }

    public static boolean isVTuner(String type) {
        return type == null ? false : type.endsWith("vTuner");
    }

    // Also matches the ttpod search queue
    public static boolean isTianTianDongTing(String type) {
        return (type == null) ? false : (type.endsWith("天天动听") || isTtpodSearch(type));
    }

    public static boolean isXimalaya(String type) {
        return (type == null) ? false : type.endsWith("Ximalaya");
    }

    private static boolean isTtpodSearch(String type) {
        return type == null ? false : type.endsWith("ttpod_search");
    }

    public static boolean isUsbDiskQueue(String type) {
        // Exact, case-sensitive comparison, unlike the suffix tests around it.
        return type == null ? false : type.equals("USBDiskQueue");
    }

    public static boolean isDouban(String type) {
        return type == null ? false : type.endsWith("Douban");
    }

    public static boolean isDoubanOrPandora(String type) {
        // Every string isDouban accepts also passes here.
        return (type == null) ? false : (type.endsWith("Douban") || type.endsWith("Pandora"));
    }

    public static boolean isIHeartRadio(String type) {
        return type == null ? false : type.endsWith("iHeartRadio");
    }

    public static boolean isQPlay(String type) {
        // Upper-casing first makes the substring test case-insensitive, so "qplay" anywhere in the
        // string matches.
        return type == null ? false : type.toUpperCase().contains("QPLAY");
    }

    public static boolean isAliRpc(String type) {
        return type == null ? false : type.toUpperCase().contains("ALI-RPC");
    }

    public static boolean isUpnpServer(String type) {
        // Whole-string match ignoring case, unlike the case-sensitive equals in isUsbDiskQueue.
        return (type == null) ? false : type.equalsIgnoreCase("UPnPServer");
    }

}

// Stand-in for the BroadLink device/cloud SDK (not served): UrlUtil, address helpers.
package cn.com.broadlink.base;

public final class UrlUtil {

    private UrlUtil() {
    }

    /** The last path segment of the address, without its query or fragment. */
    public static String fileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}

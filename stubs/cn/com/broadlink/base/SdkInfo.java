// Stand-in for the BroadLink device/cloud SDK (not served): SdkInfo, the licence id and service addresses.
package cn.com.broadlink.base;

/** The licence id and the service addresses of the SDK. */
public final class SdkInfo {
    /** The cloud service addresses; a setting (system property broadlink.server, a service.example default). */
    public static UrlResolver Urls = path -> System.getProperty("broadlink.server", "https://service.example")
            + (path.startsWith("/") ? path : "/" + path);
    private static volatile String sLid;

    private SdkInfo() {
    }

    /** Resolves a service path to a full address. */
    public interface UrlResolver {
        String resolve(String path);
    }

    public static void setLid(String lid) {
        sLid = lid;
    }
}

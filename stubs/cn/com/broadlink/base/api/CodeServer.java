// Stand-in for the BroadLink device/cloud SDK (not served): CodeServer, the infrared code server.
package cn.com.broadlink.base.api;

/** The infrared code server; a setting (system property broadlink.code_server, a service.example default). */
public final class CodeServer {

    private CodeServer() {
    }

    public static String getHost() {
        return System.getProperty("broadlink.code_server", "https://service.example");
    }
}

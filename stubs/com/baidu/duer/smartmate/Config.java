// Stand-in for the Baidu DuerOS SmartMate SDK (not served): SDK constants.
package com.baidu.duer.smartmate;

public final class Config {
    /** The device id of calls that name no device. */
    public static final String DEFAULT_DEVICE_ID = "";
    /** Where storeAuthToken posts; a setting (system property duer.store_token_url). */
    public static final String STORE_TOKEN_URL = System.getProperty("duer.store_token_url",
            "https://service.example/store_token");
    /** The cloud link address; a setting (system property duer.dlp_server). */
    static final String DLP_SERVER_ADDRESS = System.getProperty("duer.dlp_server", "service.example");

    private Config() {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}

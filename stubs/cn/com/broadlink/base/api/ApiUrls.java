// Stand-in for the BroadLink device/cloud SDK (not served): ApiUrls, the cloud service paths.
package cn.com.broadlink.base.api;

import cn.com.broadlink.base.SdkInfo;

/** The cloud service paths, resolved with SdkInfo.Urls. */
public final class ApiUrls {

    private ApiUrls() {
    }

    public static String buildUrl(String path) {
        return SdkInfo.Urls.resolve(path);
    }

    public static String brandListUrl() {
        return buildUrl("/ircode/brand/list");
    }

    public static String productListUrl() {
        return buildUrl("/ircode/product/list");
    }
}

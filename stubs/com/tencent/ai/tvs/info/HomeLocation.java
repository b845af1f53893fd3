// Stand-in for the Tencent TVS login SDK (not served): the saved Home location.
package com.tencent.ai.tvs.info;

public class HomeLocation extends LocationInfo {
    private static HomeLocation mInstance;

    public static synchronized HomeLocation getInstance() {
        if (mInstance == null) {
            mInstance = new HomeLocation();
        }
        return mInstance;
    }
}

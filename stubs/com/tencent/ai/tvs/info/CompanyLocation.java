// Stand-in for the Tencent TVS login SDK (not served): the saved Company location.
package com.tencent.ai.tvs.info;

public class CompanyLocation extends LocationInfo {
    private static CompanyLocation mInstance;

    public static synchronized CompanyLocation getInstance() {
        if (mInstance == null) {
            mInstance = new CompanyLocation();
        }
        return mInstance;
    }
}

/*
 * Hands out a location object by type through a lazily created shared instance. getLocation
 * returns null for any type other than HOME or COMPANY.
 */
package com.tencent.ai.tvs.info;

import com.tencent.ai.tvs.env.ELocationType;

//manage different types of location info
public class LocManager {
    private static LocManager mInstance;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static LocManager getInstance() {
        if (mInstance == null) {
            mInstance = new LocManager();
        }

        return mInstance;
    }

    public LocationInfo getLocation(ELocationType elocationtype) {
        LocationInfo locationInfo = null;
        if (ELocationType.HOME == elocationtype) {
            locationInfo = HomeLocation.getInstance();
        } else if (ELocationType.COMPANY == elocationtype) {
            locationInfo = CompanyLocation.getInstance();
        }
        return locationInfo;
    }

}

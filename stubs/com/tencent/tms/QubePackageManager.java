// Stand-in for the Tencent TMS launcher SDK (not served): package lookups.
package com.tencent.tms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class QubePackageManager {

    private QubePackageManager() {
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }
}

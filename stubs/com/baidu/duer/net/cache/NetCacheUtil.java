// Stand-in for the Baidu DuerOS net library (not served): network state for the cache's expiry rules.
package com.baidu.duer.net.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetCacheUtil {

    private NetCacheUtil() {
    }

    static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

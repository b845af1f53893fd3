/*
 * Writes a debug line to the Android log under a fixed tag, but only while NetTool's singleton
 * reports debug mode.
 */
package com.zhy.http.okhttp.e;

import android.util.Log;

import com.baidu.duer.net.NetTool;

public class L {
    public static void debug(String info) {
        if (isDebug()) {
            Log.d("OkHttp", info);
        }
    }
    public static boolean isDebug() {
        return NetTool.getInstance().isDebug();
    }

}

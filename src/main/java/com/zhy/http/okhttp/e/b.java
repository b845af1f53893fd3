package com.zhy.http.okhttp.e;

import android.util.Log;

import com.baidu.duer.net.NetTool;

public class b {
    /**
     * Logs only while the shared NetTool instance reports debug mode, and is checked again on
     * every call.
     */
    public static void a(String info) {
        if (a()) {
            Log.d("OkHttp", info);
        }
    }
    public static boolean a() {
        return NetTool.getInstance().isDebug();
    }

}

// Stand-in for the Baidu DuerOS net library (not served): where responses are cached.
package com.baidu.duer.net.config;

public final class NetConfig {
    private static volatile String sCacheDir;

    private NetConfig() {
    }

    public static String getCacheDir() {
        return sCacheDir;
    }

    public static void putCacheDir(String dir) {
        sCacheDir = dir;
    }
}

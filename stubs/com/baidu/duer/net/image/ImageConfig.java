// Stand-in for the Baidu DuerOS net library (not served): where images are cached on disk.
package com.baidu.duer.net.image;

final class ImageConfig {
    private static volatile String sCacheDir;

    private ImageConfig() {
    }

    static void putCacheDir(String dir) {
        sCacheDir = dir;
    }
}

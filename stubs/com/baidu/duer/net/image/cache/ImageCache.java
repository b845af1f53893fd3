// Stand-in for the Baidu DuerOS net library (not served): a cache of decoded images by address.
package com.baidu.duer.net.image.cache;

import android.graphics.Bitmap;

public interface ImageCache {
    Bitmap get(String url);

    void put(String url, Bitmap bitmap);
}

// Stand-in for the Baidu DuerOS net library (not served): an image cache in memory (LRU by size).
package com.baidu.duer.net.image.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class DoubleCache implements ImageCache {
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    public Bitmap get(String url) {
        return url == null ? null : memory.get(url);
    }

    @Override
    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            memory.put(url, bitmap);
        }
    }
}

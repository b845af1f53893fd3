package com.utils.glide;

import android.graphics.Bitmap;

/** Told the result of {@link GlideMgtUtil#loadBitmap}. */
public interface BitmapLoadingListener {

    void onSuccess(Bitmap bitmap);

    /**
     * No cause is passed: the load's exception is dropped.
     */
    void onError();
}

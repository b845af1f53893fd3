// Stand-in for the Baidu DuerOS net library (not served): image sizing for decoding.
package com.baidu.duer.net.image;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;

final class ImageUtils {

    private ImageUtils() {
    }

    static final class ImageSize {
        final int width;
        final int height;

        ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** The size of the encoded image in the stream (read to its end). */
    static ImageSize getImageSize(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        return new ImageSize(options.outWidth, options.outHeight);
    }

    /** The size the view shows at: its measured size, else its layout size, else the screen's. */
    static ImageSize getImageViewSize(ImageView view) {
        int width = view.getWidth();
        int height = view.getHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (width <= 0 && lp != null) {
            width = lp.width;
        }
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        if (width <= 0) {
            width = view.getResources().getDisplayMetrics().widthPixels;
        }
        if (height <= 0) {
            height = view.getResources().getDisplayMetrics().heightPixels;
        }
        return new ImageSize(width, height);
    }

    /** The largest power of two that keeps the decoded image at least as big as the view. */
    static int calculateInSampleSize(ImageSize image, ImageSize view) {
        int sample = 1;
        if (image.width > 0 && image.height > 0) {
            while (image.width / (sample * 2) >= view.width && image.height / (sample * 2) >= view.height) {
                sample *= 2;
            }
        }
        return sample;
    }
}

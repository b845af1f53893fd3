package com.galsaza.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Bitmaps of the skin's images.
 */
public class BitmapUtils {

    /**
     * Decodes an image resource at its own pixel size, without scaling it to the screen density;
     * null when the resource is not an image.
     */
    public static Bitmap decodeRawBitmap(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, a resource from a different density folder would be resized to the screen.
        // The scale factors then apply to the file's own pixels.
        options.inScaled = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Sizes the image view to the bitmap's size times scale; a null bitmap leaves the view as it is.
     */
    public static void scaleImageView(ImageView imageView, Bitmap bitmap, float scale) {
        if (imageView == null || bitmap == null) {
            return;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The cast truncates. For example, 101 px at scale 0.5 gives 50.
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);
        // A view not yet added to a layout may have no params, so generic ones are made.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Needed even when params were changed in place, since it requests the new layout.
        imageView.setLayoutParams(params);
    }
}

package com.views.view.images;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps on the CPU: three passes of a box blur in each direction, which comes close to a
 * Gaussian blur of the same radius.
 */
public class BitmapBlurer {

    /** Radius used for the blurred backgrounds of the play pages. */
    private static final int BACKGROUND_RADIUS = 8;
    /** The backgrounds are blurred at this fraction of the cover size, which also softens them. */
    private static final float BACKGROUND_SCALE = 0.25f;

    /** Blurs a cover for a page background: scaled down, then blurred. */
    public static Bitmap blur(Bitmap source, Context context) {
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
            return source;
        }
        // At least 1 px each way: a 400 by 300 cover is blurred at 100 by 75.
        int width = Math.max(1, Math.round(source.getWidth() * BACKGROUND_SCALE));
        int height = Math.max(1, Math.round(source.getHeight() * BACKGROUND_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // The scaled bitmap is written in place only when it is not the caller's source.
        return blur(small, BACKGROUND_RADIUS, small != source);
    }

    /**
     * Blurs the bitmap with the radius in pixels. With canReuseInBitmap the source (if mutable)
     * receives the result; else a copy does.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap;
        // Written in place only when mutable and ARGB_8888, the 32-bit layout the pixel arithmetic
        // assumes; otherwise an ARGB_8888 copy is used.
        if (canReuseInBitmap && source.isMutable() && source.getConfig() == Bitmap.Config.ARGB_8888) {
            bitmap = source;
        } else {
            bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        // A radius below 1 returns the copy unblurred.
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius);
            // The first pass writes the image transposed, so the second swaps w and h; after both,
            // pixels holds the image the right way round again.
            boxBlur(buffer, pixels, h, w, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each row of in (width w, height h) with a running sum, and writes the result
     * transposed into out, so two calls blur both directions.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius) {
        // Radius 8 averages 17 pixels.
        int window = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Indexes beyond the edges repeat the edge pixel.
                int p = in[row + clamp(i, w)];
                // The unsigned shift keeps alpha between 0 and 255.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Written at x * h + y, which transposes the result.
                out[x * h + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[row + clamp(x - radius, w)];
                // The window slides one pixel: the leftmost pixel leaves and the next pixel on the
                // right enters.
                int entering = in[row + clamp(x + radius + 1, w)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}

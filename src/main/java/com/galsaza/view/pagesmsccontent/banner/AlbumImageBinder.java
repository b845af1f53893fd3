/*
 * Builds a wide banner from album art. The image is scaled to the banner height, drawn in the
 * middle of a canvas as wide as the screen, and the gaps on each side are filled with a blurred,
 * stretched copy of its first and last pixel columns under a dark overlay. The width is read from
 * WAApplication.instance.errorCount, and the banner height is two fifths of it. Both setBanner
 * variants do the bitmap work on the caller's thread, then post the result to the ImageView on the
 * UI thread. If no result was built, or setting it throws, R.drawable.global_banner is shown
 * through AlbumImageFallback.
 */
package com.galsaza.view.pagesmsccontent.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.pure.discovr.R;
import com.views.view.images.BitmapBlurer;
import com.galsaza.app.WAApplication;

public class AlbumImageBinder {

    /**
     * Columns and output height are capped at 500 pixels, while original is drawn at its own
     * height, so any taller part is clipped. Example: screenWidth 1080 and ow 432 give diff = (648
     * / 2 + 0.5) = 324. The sides fill 0..324 and 756..1080, and the image covers 324..756. When
     * ow is larger than screenWidth, diff is negative and the image starts left of the canvas, so
     * both of its sides are cut off.
     */
    public static Bitmap createBlurredBanner(Bitmap original, int screenWidth, int bannerHeight) {

        int oh = original.getHeight();
        int ow = original.getWidth();


        Bitmap leftBitmap = original;
        Bitmap rightBitmap = original;

        int w1 = 1;
        // Takes one pixel column, or zero columns when screenWidth is below 1.
        w1 = 1 > screenWidth ? screenWidth : 1;
        int h1 = oh > 500 ? 500 : oh;
        leftBitmap = Bitmap.createBitmap(original, 0, 0, w1, h1);
        rightBitmap = Bitmap.createBitmap(original, ow - 1, 0, w1, h1);
        w1 = screenWidth;
        h1 = bannerHeight > 500 ? 500 : bannerHeight;

        Bitmap bitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setDither(true);// 设置抖动
        int diff = (int) ((screenWidth - ow) / 2d + 0.5);
        // blurred edge columns fill the space left and right of the centred image
        RectF leftRect = new RectF(0, 0, diff, h1);
        RectF rightRect = new RectF(screenWidth - diff, 0, screenWidth, h1);
        Bitmap theLeft = BitmapBlurer.blur(leftBitmap, 40, false);
        Bitmap theRight = BitmapBlurer.blur(rightBitmap, 40, false);
        canvas.drawBitmap(theLeft, null, leftRect, null);
        canvas.drawBitmap(theRight, null, rightRect, null);

        // Both dark fills are drawn before the album image, so they dim only the blurred sides.
        // The image on top stays at full brightness.
        canvas.drawARGB(160, 0, 0, 0);

        canvas.drawARGB(10, 0, 0, 0);
        canvas.drawBitmap(original, diff, 0, null);
        // Frees the column crops and their blurred copies once they are drawn. Only the composed
        // bitmap is returned.
        if (!leftBitmap.isRecycled())
            leftBitmap.recycle();
        if (!rightBitmap.isRecycled())
            rightBitmap.recycle();
        if (!theLeft.isRecycled())
            theLeft.recycle();
        if (!theRight.isRecycled())
            theRight.recycle();
        return bitmap;
    }

    /**
     * Example: width 1080 gives bannerHeight 1080 * 2 / 5 = 432, and a 500x500 image is scaled to
     * 432x432. Multiplying before dividing keeps the integer width accurate. Any Throwable,
     * including a zero height, which makes the division throw, or a failed allocation, is caught.
     * resultBitmap then stays null and the fallback is shown. The finally block casts the view's
     * context to Activity to reach the UI thread.
     */
    public static void setBanner(final ImageView imageView, Bitmap original) {
        Bitmap resultBitmap = null ;
        try {
            int screenWidth = WAApplication.instance.errorCount;
            int scale = 5;
            int bannerHeight = screenWidth * 2 / scale;
            int bannerWidth = screenWidth;


            int ow = original.getWidth();
            int oh = original.getHeight();
            Bitmap bmp = Bitmap.createScaledBitmap(original, ow * bannerHeight / oh, bannerHeight, true);

            resultBitmap = createBlurredBanner(bmp, bannerWidth, bannerHeight);

            // The scaled copy has been drawn into the banner and is no longer needed.
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }


        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (imageView != null) {
                final Bitmap result = resultBitmap ;
                ((Activity) imageView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (result != null) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER);
                                imageView.setImageBitmap(result);
                            } else {
                                AlbumImageFallback.showFallback(imageView, null, R.drawable.global_banner);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            AlbumImageFallback.showFallback(imageView, null, R.drawable.global_banner);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same as the two-argument setBanner, except the caller's scaleType replaces CENTER when the
     * banner is shown.
     */
    public static void setBanner(final ImageView imageView, Bitmap original, ImageView.ScaleType scaleType) {
        Bitmap resultBitmap = null ;
        try {
            int screenWidth = WAApplication.instance.errorCount;
            int scale = 5;
            int bannerHeight = screenWidth * 2 / scale;
            int bannerWidth = screenWidth;


            int ow = original.getWidth();
            int oh = original.getHeight();
            Bitmap bmp = Bitmap.createScaledBitmap(original, ow * bannerHeight / oh, bannerHeight, true);


            resultBitmap = createBlurredBanner(bmp, bannerWidth, bannerHeight);

            if (!bmp.isRecycled()) {
                bmp.recycle();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (imageView != null) {
                final Bitmap result = resultBitmap ;
                ((Activity) imageView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (result != null) {
                                imageView.setScaleType(scaleType);
                                imageView.setImageBitmap(result);
                            } else {
                                AlbumImageFallback.showFallback(imageView, null, R.drawable.global_banner);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            AlbumImageFallback.showFallback(imageView, null, R.drawable.global_banner);
                        }
                    }
                });
            }
        }
    }
}

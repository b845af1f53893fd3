/*
 * Turns touches on a colour-disk image into colours for a listener. For each down, move and up,
 * colorAt returns nothing for touches outside the circle inscribed in the view. Inside it, with a
 * bitmap drawable, the touch is mapped back through the image matrix to a pixel, and a transparent
 * pixel also gives nothing. Without a bitmap, the colour is computed in HSV from the angle and
 * distance. These three actions are always consumed, even when no colour results.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image of a colour disk: touching it reports the colour under the finger. The colour is read
 * from the image; without an image it is worked out from the place on the disk (hue by angle,
 * saturation by distance from the centre).
 */
public class ColorFullDiskView extends ImageView {

    /** Told the colour picked. */
    public interface OnColorChangeListener {
        void onColorChanged(int selectedColor);
    }

    private OnColorChangeListener listener;

    public ColorFullDiskView(Context context) {
        super(context);
    }

    public ColorFullDiskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorFullDiskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageTouchListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Other actions, such as cancel, fall through to ImageView.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            Integer color = colorAt(event.getX(), event.getY());
            if (color != null && listener != null) {
                listener.onColorChanged(color);
            }
            // Consuming the touch even without a colour keeps the following move and up events
            // coming to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private Integer colorAt(float x, float y) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The radius is half the shorter side, so a 200 by 100 view has a radius of 50.
        float radius = Math.min(centerX, centerY);
        float dx = x - centerX;
        float dy = y - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (radius <= 0 || distance > radius) {
            return null;
        }
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Matrix inverse = new Matrix();
            // The inverse image matrix maps view coordinates to drawable coordinates. Padding is
            // removed first because the image matrix works inside the padding.
            getImageMatrix().invert(inverse);
            float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
            inverse.mapPoints(point);
            // The drawable's intrinsic size can differ from the bitmap's pixel size. A 300 px
            // bitmap with intrinsic width 150 gives a scale of 2. Math.max(1, ...) guards against
            // a zero intrinsic size.
            float scaleX = (float) bitmap.getWidth() / Math.max(1, drawable.getIntrinsicWidth());
            float scaleY = (float) bitmap.getHeight() / Math.max(1, drawable.getIntrinsicHeight());
            int px = (int) (point[0] * scaleX);
            int py = (int) (point[1] * scaleY);
            // Points mapped outside the bitmap, for example in letterbox space, give no colour.
            if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) {
                return null;
            }
            int pixel = bitmap.getPixel(px, py);
            // A fully transparent pixel counts as off the disk.
            return Color.alpha(pixel) == 0 ? null : pixel;
        }
        // atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps it to 0 to
        // 360. Because screen y grows downward, a touch straight right of centre gives hue 0 and
        // one straight below gives 90.
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // Saturation runs from 0 at the centre (white) to 1 at the rim, with full brightness
        // throughout.
        return Color.HSVToColor(new float[]{hue, (float) (distance / radius), 1f});
    }
}

package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds GradientDrawable shapes
 */
public class ShapeFactory {
    /**
     * Rectangle Drawable
     *
     * @param strokeWidth Stroke Width
     * @param strokeColor Stroke color
     * @param radius Corner radius
     * @param colorFlag Whether to fill with colorValue
     * @param colorValue Fill color value
     * @param alpha Alpha of the drawable
     */
    public GradientDrawable createRectangle(int strokeWidth, int strokeColor, int radius, boolean colorFlag, int colorValue, int alpha) {
        // Stroke, corner radius and fill are applied to a fresh drawable each call, so callers
        // never share state between returned shapes.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);           // set to rectangle
        // Radius is in pixels; a radius of at least half the shorter side turns the ends fully
        // round.
        drawable.setCornerRadius(radius);                       // setting corner radius
        drawable.setStroke(strokeWidth, strokeColor);          // set border color and thickness
        if (colorFlag) {
            drawable.setColor(colorValue);                     // set the fill color
        } else {
            // Without a fill flag the shape draws only its outline, with the inside showing
            // through.
            drawable.setColor(Color.TRANSPARENT);                 // transparent fill
        }
        // Alpha spans 0 to 255 and scales the whole drawable, stroke included, on top of any alpha
        // in the colors.
        drawable.setAlpha(alpha);                                  // transparency
        return drawable;
    }

    /**
     * Round Drawable
     *
     * @param strokeWidth Stroke Width
     * @param strokeColor Stroke Color
     * @param size Diameter
     * @param colorFlag Whether to fill with colorValue
     * @param colorValue Fill Color
     * @param alpha Alpha of the drawable
     */
    public GradientDrawable createOval(int strokeWidth, int strokeColor, int size, boolean colorFlag, int colorValue, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);               // set to a circle
        // The shape only reports this intrinsic size; the view it is set on can still stretch it
        // to a non-round ellipse.
        drawable.setSize(size, size);                          // setting width and height
        drawable.setStroke(strokeWidth, strokeColor);          // set border color and thickness
        if (colorFlag) {
            drawable.setColor(colorValue);                     // set the fill color
        } else {
            drawable.setColor(Color.TRANSPARENT);                 // transparent fill
        }
        drawable.setAlpha(alpha);                                  // transparency
        return drawable;
    }
}

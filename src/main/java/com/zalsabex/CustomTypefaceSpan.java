/*
 * Applies a fixed Typeface to a span of text for both drawing and measuring. Bold or italic that
 * the paint's current typeface had, but the new one lacks, is carried over by setting fake bold
 * and a skew on the paint.
 */
package com.zalsabex;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    /**
     * Neither override calls the superclass, so the family string given to the constructor does
     * not pick the font; only the stored Typeface is applied.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        applyFontStyle(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyFontStyle(paint, typeface);
    }

    private static void applyFontStyle(Paint paint, Typeface typefaceToApply) {
        int oldStyle;

        Typeface oldTypeface = paint.getTypeface();
        if (oldTypeface == null) {
            oldStyle = 0;
        } else {
            oldStyle = oldTypeface.getStyle();
        }

        // styles the old typeface had but the new one lacks are faked on the paint
        int fakeStyle = oldStyle & ~typefaceToApply.getStyle();

        // For example, an old bold-italic face (style 3) replaced by a normal one (0) gives 3 & ~0
        // = 3, so both fakes apply. Bold over bold gives 1 & ~1 = 0, and nothing is faked. The
        // fakes are only switched on here, never off.
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typefaceToApply);
    }
}

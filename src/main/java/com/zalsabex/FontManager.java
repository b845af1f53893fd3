/*
 * Applies app fonts from asset files to TextViews and Buttons. applyFontStyle loads the regular
 * and bold styles through FontLoader on first use and keeps them in the static fields. The setText
 * helpers set the text first, then apply a style or a named font file. setTextWithSpans overlays a
 * bold-italic face on chosen substrings through CustomTypefaceSpan. Asset failures are silent, and
 * the view keeps its current typeface.
 */
package com.zalsabex;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;

public class FontManager {
    static FontStyle regularFont = null;
    static FontStyle boldFont = null;
    static FontStyle specialFont = null;

    /**
     * Loads a fresh style on every call while boldFont is null; the result is only cached by
     * applyFontStyle.
     */
    public static FontStyle getBoldFont() {
        return boldFont != null ? boldFont : FontLoader.loadFont("fonts/Quatro_Bold.otf");
    }

    public static FontStyle getSpecialFont() {
        return specialFont != null ? specialFont : null;
    }

    public static FontStyle getRegularFont() {
        return regularFont != null ? regularFont : FontLoader.loadFont("fonts/Quatro_Reg.otf");
    }

    /**
     * style is Typeface.NORMAL, Typeface.BOLD or -1 for the special font. Any other value, such as
     * Typeface.ITALIC, matches no branch and leaves the view unchanged.
     */
    public static void applyFontStyle(TextView tv, int style) {
        if (!isFontEnabled()) return;
        if (tv == null) return;
        FontStyle fs = null;
        if (style == android.graphics.Typeface.NORMAL) {
            if (regularFont == null) regularFont = getRegularFont();
            fs = regularFont;
        } else if (style == android.graphics.Typeface.BOLD) {
            if (boldFont == null) boldFont = getBoldFont();
            fs = boldFont;
        } else if (style == -1) {
            // getSpecialFont hands back specialFont itself, so this branch yields a style only if
            // specialFont already holds one; while it is null the method returns at the next
            // check.
            if (specialFont == null) specialFont = getSpecialFont();
            fs = specialFont;
        }
        // loadFont never returns null, so for NORMAL and BOLD fs is set even when the asset
        // failed. The field checks below then skip a null typeface and the default size of -1.
        if (fs == null) return;
        if (fs.typeface != null) tv.setTypeface(fs.typeface);
        if (fs.textSize > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs.textSize);
    }

    /**
     * Holds a typeface and a pixel text size; a size of zero or below means the view keeps its own
     * size.
     */
    static class FontStyle {
        public Typeface typeface = null;
        public float textSize = -1;

        public FontStyle() {
        }
    }

    static boolean isFontEnabled() {
        return true;
    }

    public static void setTextWithStyle(TextView tv, CharSequence text, int style) {
        if (tv == null) return;
        tv.setText(text);
        applyFontStyle(tv, style);
    }

    public static void setButtonTextWithStyle(Button btn, CharSequence text, int style) {
        if (btn == null) return;
        btn.setText(text);
        applyFontStyle(btn, style);
    }

    /**
     * Blank text returns before anything changes, so the button keeps its old text. A blank font
     * name keeps the new text in the current typeface. The asset is read anew on each call.
     */
    public static void setButtonText(Button btn, String text, String fontAssetName) {
        if (btn == null) return;
        if (StringUtils.isBlank(text)) return;
        btn.setText(text);
        if (StringUtils.isBlank(fontAssetName)) return;
        Typeface face = null;
        try {
            face = Typeface.createFromAsset(WAApplication.instance.getAssets(), fontAssetName);
        } catch (Exception ignored) {
        }
        if (face != null) btn.setTypeface(face);
    }

    /**
     * Same rules as setButtonText, applied to any TextView.
     */
    public static void setTextWithFontFile(TextView tv, String text, String fontAssetName) {
        if (tv == null) return;
        if (StringUtils.isBlank(text)) return;
        tv.setText(text);
        if (StringUtils.isBlank(fontAssetName)) return;
        Typeface face = null;
        try {
            face = Typeface.createFromAsset(WAApplication.instance.getAssets(), fontAssetName);
        } catch (Exception ignored) {
        }
        if (face != null) tv.setTypeface(face);
    }

    /**
     * Each span string styles only its first occurrence, found with indexOf; strings not in text
     * are skipped. For example, text "Tap Save now" with span "Save" covers characters 4 to 8.
     */
    public static void setTextWithSpans(TextView tv, String text, String... spans) {
        SpannableString spanned = new SpannableString(text);
        int start;
        for (String span : spans) {
            if (text.contains(span)) {
                start = text.indexOf(span);
                if (loadBoldItalicFont() != null) {
                    spanned.setSpan(new CustomTypefaceSpan("default", loadBoldItalicFont()), start, start + span.length(), 0);
                }
            }
        }
        tv.setText(spanned);
    }

    /**
     * Reads the bold-italic asset on every call and returns null on failure, in which case
     * setTextWithSpans adds no span.
     */
    private static Typeface loadBoldItalicFont() {
        Typeface face = null;
        String path = "fonts/Quatro_BoldItalic.otf";
        try {
            face = Typeface.createFromAsset(WAApplication.instance.getAssets(), path);
        } catch (Exception ignored) {
        }
        return face;
    }
}

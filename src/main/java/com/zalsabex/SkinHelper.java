/*
 * Builds tinted drawables, color state lists and display strings from resources looked up by name.
 * Drawables pass through mutateDrawable before tinting, so a tint lands on a separate copy. State
 * lists are matched by Android in entry order, first fit wins, so that order decides what shows.
 * Strings go through lookupString, which tries a "pure_"-prefixed name, then the plain name, then
 * the text itself, and finally swaps brand words.
 */
package com.zalsabex;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.ThemeColors;

public class SkinHelper {
    public static void resetView(TextView tv) {
    }

    /**
     * ColorStateList returns the color of the first state set that matches, so the pressed entry
     * must come before the empty set, which matches every state. The result is null only when both
     * colors are -1.
     */
    public static ColorStateList createPressedColorList(int normalColor, int pressedColor) {
        ColorStateList stateList = null;
        if (normalColor != -1 || pressedColor != -1) {
            int[] cursorColors = new int[]{pressedColor, normalColor};
            int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, // pressed
                    new int[]{} // default
            };
            stateList = new ColorStateList(states, cursorColors);
        }
        return stateList;
    }

    /**
     * Same layout as createPressedColorList, with state_checked in place of state_pressed.
     */
    public static ColorStateList createCheckedColorList(int normalColor, int checkedColor) {
        ColorStateList stateList = null;
        if (normalColor != -1 || checkedColor != -1) {
            int[] cursorColors = new int[]{checkedColor, normalColor};
            int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, // checked
                    new int[]{} // unchecked
            };
            stateList = new ColorStateList(states, cursorColors);
        }
        return stateList;
    }

    /**
     * Entries are tried in order and the first match wins, which is why the disabled entry comes
     * first. The active drawable shows when the view is disabled, pressed or focused, and the
     * normal one otherwise. The empty set is last because it matches anything.
     */
    public static StateListDrawable createStateDrawable(Drawable normalDrawable, Drawable activeDrawable) {

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, activeDrawable); // disabled
        drawable.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, activeDrawable); // pressed
        drawable.addState(new int[]{android.R.attr.state_focused}, activeDrawable); // focused
        drawable.addState(new int[]{android.R.attr.state_pressed}, activeDrawable); // pressed
        drawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable); // enabled
        // 默认图
        drawable.addState(new int[]{}, normalDrawable); // default
        return drawable;
    }

    /**
     * Normal and pressed use the same theme color, so the tint does not change on press.
     */
    public static Drawable getButtonBackground() {
        int normal = ThemeColors.buttonColor;
        int selected = ThemeColors.buttonColor;
        return getStateDrawable("btn_background", normal, selected);
    }

    /**
     * Returns a copy from mutateDrawable tinted with one color, or null when drawable is null.
     */
    public static Drawable tintDrawable(Application app, Drawable drawable, int white) {
        Drawable drw = mutateDrawable(drawable);
        if (drw == null) return null;

        DrawableCompat.setTint(drw, white);
        return drw;
    }

    /**
     * Null when the name has no drawable id; otherwise a tinted copy.
     */
    public static Drawable getTintedDrawable(String name, int clr) {
        Drawable drw = null;
        if (hasDrawable(name)) {
            drw = mutateDrawable(getDrawable(name));
            DrawableCompat.setTint(drw, clr);
        }
        return drw;
    }

    /**
     * Null when the name has no drawable. Otherwise it returns a copy tinted from
     * createPressedColorList, and that list is itself null if both colors are -1.
     */
    public static Drawable getStateDrawable(String name, int normalColor, int pressedColor) {
        if (!hasDrawable(name)) {
            return null;
        }
        return tintDrawableWithList(mutateDrawable(getDrawable(name)), createPressedColorList(normalColor, pressedColor));
    }

    /**
     * The drawable is copied again here, so input that has already passed through mutateDrawable
     * gets a second copy.
     */
    public static Drawable tintDrawableWithList(Drawable drawable, ColorStateList colorList) {
        Drawable drw = mutateDrawable(drawable);
        if (drw == null) return null;

        DrawableCompat.setTintList(drw, colorList);
        return drw;
    }

    public static Drawable tintDrawableWithColor(Drawable drawable, int color) {
        Drawable drw = mutateDrawable(drawable);
        if (drw == null) return null;

        DrawableCompat.setTint(drw, color);
        return drw;
    }

    /**
     * Copies the drawable through its ConstantState when it has one, so mutate() affects only the
     * copy; a drawable without one is wrapped directly. The copy takes its bounds from the
     * source's intrinsic size; a 48x48 icon, for example, gives 0,0,48,48. If mutate yields null,
     * the input comes back as it was.
     */
    public static Drawable mutateDrawable(Drawable drawable) {
        if (drawable == null) return null;
        Drawable.ConstantState constantState = drawable.getConstantState();
        Drawable mutated = DrawableCompat.wrap(constantState == null ? drawable : constantState.newDrawable()).mutate();
        if (mutated != null) {
            mutated.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable = mutated;
        }
        return drawable;
    }

    /**
     * Tints each drawable that readDrawable resolves. With both present they become the normal and
     * active states of createStateDrawable. With only one present, that one is returned alone, and
     * with neither the result is null.
     */
    public static Drawable getCombinedDrawable(Application app, String normalName, int normalColor, String selectedName, int selectedColor) {
        if (StringUtils.isBlank(normalName) && StringUtils.isBlank(selectedName)) {
            return null;
        }

        Drawable normalDrawable = StringUtils.isBlank(normalName) ? null : ResourceReader.readDrawable(normalName);
        Drawable selectedDrawable = StringUtils.isBlank(selectedName) ? null : ResourceReader.readDrawable(selectedName);

        boolean hasNormal = normalDrawable != null;
        boolean hasSelected = selectedDrawable != null;

        if (!(hasNormal || hasSelected)) return null;

        Drawable d1 = null;
        Drawable d2 = null;

        if (hasNormal) {
            d1 = tintDrawable(app, normalDrawable, normalColor);
        }

        if (hasSelected) {
            d2 = tintDrawable(app, selectedDrawable, selectedColor);
        }

        Drawable result = null;
        if ((d1 != null) || (d2 != null)) {
            if (d1 == null) {
                result = d2;
            } else if (d2 == null) {
                result = d1;
            } else {
                result = createStateDrawable(d1, d2);
            }
        }

        return result;
    }

    /**
     * The two literals compared never match, so every key not on the exclusion list gets the
     * prefix. For example, "ok" becomes "pure_ok", while "app_name" stays as it is.
     */
    private static String withPurePrefix(String key) {
        if (!isExcludedKey(key)) {
            StringBuffer prefix = new StringBuffer();
            if (!"pure".equals("none_prefix"))
                key = prefix.append("pure").append("_").append(key).toString();
        }
        return key;
    }

    /**
     * These keys are looked up without the "pure_" prefix.
     */
    private static boolean isExcludedKey(String key) {
        return key.equals("app_name") ||
                key.equals("app_title") ||
                key.equals("title_dev_add") ||
                key.equals("Device_name_header");
    }

    public static String getLocalizedString(Application app, int key, String translation) {
        String localized = lookupString(translation);

        return localized;
    }

    /**
     * The lookup order is prefixed resource, then plain resource, then the key itself. For
     * example, "cancel" reads "pure_cancel"; if that is blank it reads "cancel"; if that is blank
     * too, the word "cancel" is shown. A blank key returns "" at once.
     */
    public static String lookupString(String translation) {
        if (StringUtils.isBlank(translation))
            return "";

        String localized = null;
        localized = ResourceReader.readString(withPurePrefix(translation));
        if (StringUtils.isBlank(localized)) {
            localized = ResourceReader.readString(translation);
        }

        if (StringUtils.isBlank(localized))
            localized = translation;

        // re-locate brand name
        return replaceBrandName(localized);
    }

    /**
     * Text holding the placeholder token becomes "". Otherwise each brand word is replaced by the
     * app_title string. replaceAll treats the words as regular expressions, which matches them
     * literally here because they hold no special characters.
     */
    private static String replaceBrandName(String localizedString) {

        if (localizedString.contains("IS_NULL_HOLDER")) {
            localizedString = "";
        } else {
            if (localizedString.contains("iPhone")) {
                localizedString = localizedString.replaceAll("iPhone", "Phone");
            }

            if (localizedString.contains("MÜZO")) {
                String brandName = WAApplication.instance.getResources().getString(R.string.app_title);
                localizedString = localizedString.replaceAll("MÜZO", brandName);
            }

            if (localizedString.contains("MUZO")) {
                String brandName = WAApplication.instance.getResources().getString(R.string.app_title);
                localizedString = localizedString.replaceAll("MUZO", brandName);
            }
        }

        return localizedString;
    }

    /**
     * Lowercases the title and capitalizes only its first run of letters, restoring "wi-fi" as
     * "Wi-Fi". "CONNECT TO WI-FI" gives "Connect to Wi-Fi". "WI-FI SETUP" starts with the keyword,
     * so it returns "Wi-Fi setup" with no further capitalizing. A one-character value is just
     * uppercased.
     */
    public static String formatTitle(String value) {
        if (StringUtils.isBlank(value))
            return "";
        if (value.length() == 1)
            return value.toUpperCase();

        String formattedTitle = value.toLowerCase();
        String keyword = "WI-FI";
        boolean startsWithKeyword = formattedTitle.indexOf(keyword.toLowerCase()) == 0;
        if (startsWithKeyword) {
            String result = formattedTitle.replace(keyword.toLowerCase(), "Wi-Fi");
            return result;
        } else {
            boolean containsKeyword = formattedTitle.indexOf(keyword.toLowerCase()) != -1;
            if (containsKeyword) {
                formattedTitle = formattedTitle.replace(keyword.toLowerCase(), "Wi-Fi");
            }

            StringBuffer sb = new StringBuffer();

            // only the first word is capitalized
            Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(formattedTitle);
            // The pattern matches letters only, so leading digits stay as they are: "2GHZ BAND"
            // gives "2Ghz band".
            if (m.find()) {
                String rr = m.group(1).toUpperCase() + m.group(2).toLowerCase();
                m.appendReplacement(sb, rr);
            }

            m.appendTail(sb);

            return sb.toString();
        }
    }

    /**
     * Capitalizes every run of letters and lowercases the rest of each run; non-letters split the
     * runs, so "hello WI-FI" gives "Hello Wi-Fi".
     */
    public static String capitalizeWords(String str) {
        if (StringUtils.isBlank(str))
            return "";
        StringBuffer sb = new StringBuffer();

        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        while (m.find()) {
            String rr = m.group(1).toUpperCase() + m.group(2).toLowerCase();
            m.appendReplacement(sb, rr);
        }

        m.appendTail(sb);

        return sb.toString();
    }

    public static Drawable getDrawableByName(Application app, int key, String name) {
        Drawable localized = getDrawable(name);

        return localized;
    }

    public static Drawable getDrawable(String name) {
        return ResourceReader.readDrawable(name);
    }

    /**
     * The answer rests on the identifier alone: false for 0 (name not found) or Integer.MIN_VALUE
     * (lookup failed).
     */
    public static boolean hasDrawable(String name) {
        Drawable d = ResourceReader.readDrawable(name);

        int id = ResourceHelper.getIdentifier(name, "drawable");
        if (id == Integer.MIN_VALUE || id == 0) {
            return false;
        }

        return true;
    }

    /**
     * Uses the named dimension, and falls back to the resource id key when readDimension returns
     * its Integer.MIN_VALUE failure value.
     */
    public static float getDimension(Application app, int key, String name) {
        float localized = ResourceReader.readDimension(name);

        if (localized == Integer.MIN_VALUE)
            localized = app.getResources().getDimension(key);

        return localized;
    }

    public static int[] getIntArray(String name) {
        int[] localized = ResourceReader.readIntArray(name);
        if (localized == null)
            return null;

        return localized;
    }

    public static String[] getStringArray(String name) {
        String[] localized = ResourceReader.readStringArray(name);
        if (localized == null)
            return null;

        return localized;
    }

    /**
     * Maps the Integer.MIN_VALUE failure to 0, the same value Resources gives for a name it does
     * not find, so callers test only one value.
     */
    public static int getArrayIdOrZero(String name) {
        int id = ResourceReader.getArrayId(name);
        if (id == Integer.MIN_VALUE)
            id = 0;
        return id;
    }
}

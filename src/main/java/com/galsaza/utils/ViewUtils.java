package com.galsaza.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;

import config.AppConfig;

/**
 * Styling of inflated layouts.
 */
public class ViewUtils {

    /**
     * Gives every text view in the tree the skin's regular font, when the app uses its own fonts.
     */
    public static void applyStyle(ViewGroup group) {
        if (!AppConfig.customFontEnabled || group == null) {
            return;
        }
        // Nested groups are searched recursively; buttons and edit fields are TextViews too and
        // get the font.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyStyle((ViewGroup) child);
            } else if (child instanceof TextView) {
                FontManager.getInstance().setFont(child, FontConfig.getInstance().getRegularFont());
            }
        }
    }
}

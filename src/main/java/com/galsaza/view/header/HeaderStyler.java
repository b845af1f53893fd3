/*
 * Themes a page header: the container gets the header background colour, the title gets the text
 * colour, and the back (vback) and more (vmore) buttons each get a tinted icon as their background
 * plus a text colour list for the normal and pressed states. Each control is looked up by id and
 * skipped when it is absent or of the wrong type. A button keeps its old look when either the
 * colour list or the mutated drawable comes back null.
 */
package com.galsaza.view.header;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import config.ThemeColors;

public class HeaderStyler implements HeaderStyle  {

    /**
     * Read from the application instance when the styler is constructed, so WAApplication.instance
     * must already be set by then.
     */
    Resources resources = WAApplication.instance.getResources();

    @Override
    public void applyStyle(View container) {

        if(container != null) {
            container.setBackgroundColor(ThemeColors.headerBackground);

            View ctrl = container.findViewById(R.id.vback);
            if(ctrl != null && ctrl instanceof Button) {
                Button btn = (Button) ctrl;

                // The tint is applied to the result of SkinHelper.mutateDrawable, not to the
                // drawable loaded here.
                final Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);

                final Drawable tinted = SkinHelper.mutateDrawable(d);

                final ColorStateList colorList = SkinHelper.createPressedColorList(ThemeColors.textColor, ThemeColors.buttonPressedColor);

                if(colorList != null && tinted != null) {
                    btn.setTextColor(colorList);
                    ctrl.setBackground(SkinHelper.tintDrawableWithList(tinted, colorList));
                }
            }


            ctrl = container.findViewById(R.id.vtitle);
            if(ctrl != null && ctrl instanceof TextView) {
                ((TextView) ctrl).setTextColor(ThemeColors.textColor);
            }


            // The more button is always given the search icon, whatever it does on a given page.
            ctrl = container.findViewById(R.id.vmore);
            if(ctrl != null && ctrl instanceof Button) {
                Button btn = (Button) ctrl;

                final Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_navigation_search);

                final Drawable tinted = SkinHelper.mutateDrawable(d);

                final ColorStateList colorList = SkinHelper.createPressedColorList(ThemeColors.textColor, ThemeColors.buttonPressedColor);

                if(colorList != null && tinted != null) {
                    Drawable drawable = SkinHelper.tintDrawableWithList(tinted, colorList);
                    btn.setTextColor(colorList);
                    ctrl.setBackground(drawable);
                }

            }

        }

    }
 }

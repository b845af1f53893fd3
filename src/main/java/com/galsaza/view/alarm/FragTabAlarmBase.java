/*
 * Base for the alarm screens that paints a page in the current theme colors. initPageView colors
 * the page background and, when a header is present, the header background, a tinted back icon
 * with pressed-state text colors, the title text and a tinted search icon on the more button.
 * Subclasses call it from initView and can then restyle parts, as the choosers do when they clear
 * the more button's icon.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.ThemeColors;

public class FragTabAlarmBase extends FragTabBackBase {

    @Override
    public void initPageView(View v) {
        // Nothing happens for a null view; a page without a vheader gets only its background
        // color.
        if (v != null) {
            v.setBackgroundColor(ThemeColors.pageBackgroundColor);
            View header = v.findViewById(R.id.vheader);
            if (header != null) {
                header.setBackgroundColor(ThemeColors.headerBackgroundColor);

                View back = header.findViewById(R.id.vback);
                // Each header part is styled only when it is found and is the expected widget
                // type, and its icon only when both the drawable and the color list exist.
                if (back != null && back instanceof Button) {
                    Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
                    d = SkinHelper.mutateDrawable(d);
                    ColorStateList cl = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor);

                    if (cl != null && d != null) {
                        ((Button) back).setTextColor(cl);
                        d = SkinHelper.tintDrawableWithList(d, cl);
                        back.setBackground(d);
                    }

                }

                View title = header.findViewById(R.id.vtitle);
                if (title != null && title instanceof TextView) {
                    ((TextView) title).setTextColor(ThemeColors.headerTextColor);
                }

                View more = header.findViewById(R.id.vmore);
                if (more != null && more instanceof Button) {
                    Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_navigation_search);
                    d = SkinHelper.mutateDrawable(d);
                    ColorStateList cl = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor);

                    if (cl != null && d != null) {
                        d = SkinHelper.tintDrawableWithList(d, cl);
                        ((Button) more).setTextColor(cl);
                        more.setBackground(d);
                    }

                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

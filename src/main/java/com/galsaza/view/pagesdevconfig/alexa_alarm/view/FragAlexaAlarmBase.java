/*
 * Base for the Alexa alarm pages: it holds the rootView that subclasses inflate once and reuse,
 * and it paints the page and header with the theme colors. The back and more header buttons get
 * icons and text tinted with a color list that switches to the pressed header color on touch.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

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

public class FragAlexaAlarmBase extends FragTabBackBase {

    public View rootView;

    /* 初始化UI以及属性 */
    @Override
    public void initPageView(View pageView) {
        // A null page view is ignored; the header and each of its children are looked up
        // separately, so a layout lacking any of them just skips that part.
        if (pageView != null) {
            pageView.setBackgroundColor(ThemeColors.pageBackgroundColor);

            View v = pageView.findViewById(R.id.vheader);
            if (v != null) {
                v.setBackgroundColor(ThemeColors.headerBackgroundColor);

                View vback = v.findViewById(R.id.vback);
                if (vback != null && (vback instanceof Button)) {
                    // The back icon is mutated before tinting, and the tint and text color are
                    // applied only when both the icon and the color list were built.
                    Drawable icon = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
                    ColorStateList tintList = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor);
                    if (tintList != null && icon != null) {
                        ((Button) vback).setTextColor(tintList);
                        vback.setBackground(SkinHelper.tintDrawableWithList(icon,tintList));
                    }
                }

                View vTitle = v.findViewById(R.id.vtitle);
                if (vTitle != null && (vTitle instanceof TextView)) {
                    ((TextView) vTitle).setTextColor(ThemeColors.headerTextColor);
                }

                // The more button shows the search icon, tinted with the same pressed color list
                // as the back button.
                View next = v.findViewById(R.id.vmore);
                if (next != null && (next instanceof Button)) {
                    Drawable icon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_navigation_search);
                    icon = SkinHelper.mutateDrawable(icon);
                    ColorStateList tintList = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor);
                    if (tintList != null && icon != null) {
                        icon = SkinHelper.tintDrawableWithList(icon, tintList);
                        ((Button) next).setTextColor(tintList);
                        next.setBackground(icon);
                    }
                }
            }
        }
    }

    /* 在Fragment创建时调用 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

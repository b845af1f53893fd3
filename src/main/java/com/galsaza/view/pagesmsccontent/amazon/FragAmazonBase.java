/*
 * Base fragment for the Alexa pages that gives them a common look. initPageView sets the page
 * background, using a solid theme colour or a launch image depending on AppConfig.solidBackground,
 * colours the device-name text, and tints the back and settings icons with pressed-state colour
 * lists. Subclasses call it after their own view setup. Each view lookup is null-checked, so
 * layouts without a name, back or settings view still work. The lifecycle overrides only delegate
 * to the superclass.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import config.AppConfig;
import config.ThemeColors;

public class FragAmazonBase extends FragTabBackBase {

    @Override
    public void initPageView(View rootView) {

        if (rootView != null) {
            Drawable bkg = null;
            // The solid background uses ThemeColors.background; otherwise a fixed launch drawable
            // fills the page.
            if (AppConfig.solidBackground) {
                bkg = new ColorDrawable(ThemeColors.background);
            } else {
                bkg = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (bkg != null) {
                rootView.setBackground(bkg);
            }

            // Looks views up by id rather than using subclass fields, so any layout that reuses
            // these ids gets the same styling.
            TextView deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
            if(deviceNameText!=null)
                deviceNameText.setTextColor(ThemeColors.textColor);

            ImageView back = (ImageView) rootView.findViewById(R.id.alexa_back);
            if(back!=null){
                int blackColor = ThemeColors.backIconColor;
                int activeColor = ThemeColors.secondaryColor;
                // The back icon shows backIconColor normally and secondaryColor while pressed; the
                // drawable is mutated before tinting so the shared resource's colour is not
                // altered.
                Drawable drawable = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
                ColorStateList colorStateList = SkinHelper.createPressedColorList(blackColor,activeColor);
                Drawable resultDrawable = SkinHelper.tintDrawableWithList(drawable,colorStateList);
                back.setImageDrawable(resultDrawable);
            }
            ImageView setting = (ImageView) rootView.findViewById(R.id.alexa_setting);
            if(setting!=null){
                // The settings icon shows textColor normally and settingIconColor while pressed;
                // pages that hide this icon still receive the tint.
                int blackColor = ThemeColors.textColor;
                int activeColor = ThemeColors.settingIconColor;
                Drawable drawable = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_dev_setting));
                ColorStateList colorStateList = SkinHelper.createPressedColorList(blackColor,activeColor);
                Drawable resultDrawable = SkinHelper.tintDrawableWithList(drawable,colorStateList);
                setting.setImageDrawable(resultDrawable);
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Shows a lighting page with a header, an on/off image button, two brightness icons and a
 * brightness slider, and colors it from the theme. onCreateView runs three steps in a fixed order.
 * bindViews looks up the views and sets their skin images and the title. initListeners makes the
 * back button close the hosting activity. setupTheme colors the header, title, page and back icon.
 * The switch button and the slider get images but no listeners here, so on this page they only
 * display.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.view.lorraine;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerBase;

import config.ThemeColors;

public class FragIOTLorraineGeneralLight extends FragSpeakerBase {
    private DeviceItem device = null;
    private Button backButton;
    private TextView titleText;
    private View headerView;

    private ImageButton switchButton;
    private ImageView brightIcon1, brightIcon2;
    private SeekBar brightSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once and kept in rootView, a field from FragSpeakerBase.
        // When it is reused, it is first removed from its old parent, because a view that still
        // has a parent cannot be attached to the new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_light_lorraine_general_light, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // These calls run on every onCreateView, including the reuse path, so listeners and colors
        // are set again on the same view objects. bindViews must come first because the other two
        // read the fields it fills.
        bindViews();
        initListeners();
        setupTheme();
        return rootView;
    }

    public void bindViews() {
        headerView = rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);

        switchButton = (ImageButton) rootView.findViewById(R.id.btn_switch);
        brightIcon1 = (ImageView) rootView.findViewById(R.id.img_bright_01);
        brightIcon2 = (ImageView) rootView.findViewById(R.id.img_bright_02);
        brightSeekBar = (SeekBar) rootView.findViewById(R.id.bright_seekbar);

        // Images and the title are fetched by name through SkinHelper rather than from fixed
        // resource ids in the layout.
        brightIcon1.setImageDrawable(SkinHelper.getDrawable("brightness_01"));
        brightIcon2.setImageDrawable(SkinHelper.getDrawable("brightness_02"));
        brightSeekBar.setThumb(SkinHelper.getDrawable("brightness_thumb"));

        switchButton.setImageDrawable(SkinHelper.getDrawable("general_on"));
        titleText.setText(SkinHelper.lookupString("LIGHTING MODE"));

    }

    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Back finishes the whole hosting activity instead
                                              // of popping a fragment.
                                              getActivity().finish();
                                          }
                                      }
        );

    }

    public void setupTheme() {
        applyTheme();
    }

    private void applyTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        // Each view is checked for null, so the theme step still runs if the layout lacks one of
        // these ids.
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.headerTextColor);
        }
        if (rootView != null) {
            rootView.setBackgroundColor(ThemeColors.pageBgColor);
        }

        // The back icon is tinted with a color list built from headerTextColor and pressedColor,
        // so it matches the title text and changes color while pressed.
        Drawable menuDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable dmutate = SkinHelper.mutateDrawable(menuDrawable);
        ColorStateList menuList = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.pressedColor);
        Drawable tCompatDrawable1 = SkinHelper.tintDrawableWithList(dmutate, menuList);
        // The tinted icon is applied only when both it and the button exist; otherwise the button
        // keeps its background from the layout.
        if (tCompatDrawable1 != null && backButton != null) {
            backButton.setBackground(tCompatDrawable1);
        }
    }
}

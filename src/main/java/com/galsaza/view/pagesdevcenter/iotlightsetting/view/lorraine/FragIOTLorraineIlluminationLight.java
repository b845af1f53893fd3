/*
 * Builds an illumination lighting page: a color arc seek bar, an on/off image button, a save
 * button, a brightness slider with two icons, and a skin background image. onCreateView reuses one
 * inflated root, then binds views, wires listeners and applies the theme, in that order. The back
 * button finishes the hosting activity. The arc seek bar has a listener whose callbacks are all
 * empty. The save button, switch and brightness slider get no listeners here. Theming tints the
 * header, title and back icon from ThemeColors, gives the save button a white/gray background with
 * black text, and sets the page background from a skin image.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.view.lorraine;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.custom_view.ColorArcSeekBar;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerBase;

import config.ThemeColors;

public class FragIOTLorraineIlluminationLight extends FragSpeakerBase {
    private Button backButton;
    private TextView titleText;
    private View header;

    private ColorArcSeekBar arcSeekBar;
    private RelativeLayout seekLayout;
    private Button saveButton;
    private ImageButton switchButton;
    private ImageView brightIcon1, brightIcon2;
    private SeekBar brightSeekBar;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once; a reused root is removed from its old parent before being
        // returned, because a view cannot have two parents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_light_illumination_light, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // bindViews must run before initListeners and setupTheme, since both read the fields it
        // assigns.
        bindViews();
        initListeners();
        setupTheme();
        return rootView;
    }

    public void bindViews() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int w = width/2;
        int h = height/2;

        header = rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        backButton = (Button) rootView.findViewById(R.id.vback);

        seekLayout = (RelativeLayout) rootView.findViewById(R.id.seek_layout);
        arcSeekBar = (ColorArcSeekBar) rootView.findViewById(R.id.arcseekbar);
        switchButton = (ImageButton) rootView.findViewById(R.id.btn_switch);
        saveButton = (Button) rootView.findViewById(R.id.btn_save);

        brightIcon1 = (ImageView) rootView.findViewById(R.id.img_bright_01);
        brightIcon2 = (ImageView) rootView.findViewById(R.id.img_bright_02);
        brightSeekBar = (SeekBar) rootView.findViewById(R.id.bright_seekbar);

        brightIcon1.setImageDrawable(SkinHelper.getDrawable("brightness_01"));
        brightIcon2.setImageDrawable(SkinHelper.getDrawable("brightness_02"));
        brightSeekBar.setThumb(SkinHelper.getDrawable("brightness_thumb"));

        // The title uses the same "LIGHTING MODE" string key as the general light page.
        titleText.setText(SkinHelper.lookupString("LIGHTING MODE"));

        // The switch shows the "illumination_on" skin image, where the general light page uses
        // "general_on".
        switchButton.setImageDrawable(SkinHelper.getDrawable("illumination_on"));
    }

    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              getActivity().finish();
                                          }
                                      }
        );

        // 设置滑动监听
        arcSeekBar.setOnSeekArcChangeListener(new ColorArcSeekBar.OnSeekArcChangeListener() {
            // All three arc callbacks are empty, so nothing in this fragment reacts to progress
            // changes or to touches starting or stopping on the arc.
            @Override
            public void onProgressChanged(ColorArcSeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch2(ColorArcSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch2(ColorArcSeekBar seekBar) {


            }
        });



    }

    public void setupTheme() {
        applyTheme();
    }

    private void applyTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        if (header!=null) {
            header.setBackgroundColor(ThemeColors.headerBgColor);
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.headerTextColor);
        }

        // The back icon is tinted with headerTextColor, switching to pressedColor while pressed,
        // so it matches the header title.
        Drawable menuDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable dmutate = SkinHelper.mutateDrawable(menuDrawable);
        ColorStateList menuList = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.pressedColor);
        Drawable tCompatDrawable1 = SkinHelper.tintDrawableWithList(dmutate, menuList);
        if (tCompatDrawable1 != null && backButton != null) {
            backButton.setBackground(tCompatDrawable1);
        }

        // The save button background is tinted from two fixed colors, white and gray, in the same
        // order as headerTextColor and pressedColor above, rather than from ThemeColors.
        Drawable mDrawable = WAApplication.appResources.getDrawable(R.drawable.btn_background);
        Drawable tCompatDrawable11 = SkinHelper.tintDrawableWithList(SkinHelper.mutateDrawable(mDrawable), SkinHelper.createPressedColorList(
                WAApplication.instance.getResources().getColor(R.color.white),
                WAApplication.instance.getResources().getColor(R.color.gray)));
        // The black text color is set only together with the background, so if tinting yields
        // null, the button keeps both its layout background and its layout text color.
        if (tCompatDrawable11 != null && saveButton != null) {
            saveButton.setBackground(tCompatDrawable11);
            saveButton.setTextColor(WAApplication.instance.getResources().getColor(R.color.black));
        }

        if (rootView != null) {
            // The page background is a skin image looked up by name, not the plain pageBgColor
            // used on the general page. If the lookup returns null, setBackground(null) leaves the
            // root with no background.
            Drawable bgDrawable1 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "launchflow_launchimage");
            rootView.setBackground(bgDrawable1);
        }
    }
}

/*
 * Shows a troubleshooting page of five tip texts, four step dots and a continue button that sends
 * LinkDeviceAddActivity to its LINK_DIRECT_SELECT_DEVICE step. All styling happens in setupViews
 * through four private helpers in a fixed order: tip and button texts, text colours, the button's
 * tinted background, then one oval drawable shared by the dots. None of the helpers touches
 * Bluetooth or permissions, whatever their names suggest. Back pops the activity's fragment back
 * stack. onCreateView runs initViews first, because every helper and the click listener read the
 * views it looks up.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.util.ShapeFactory;

import config.ThemeColors;

public class FragBLELink2TroubleShooting extends FragBLELink2Base {

    /**
     * Filled from the tv_info1 to tv_info5 ids; texts and colours are assigned per view below.
     */
    TextView tipText1, tipText2, tipText3, tipText4, tipText5;
    /**
     * Plain Views used as numbered markers; their only content is the oval background set in
     * requestLocationPermission.
     */
    View stepDot1, stepDot2, stepDot3, stepDot4;
    Button continueButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_blelink2_trouble_shooting, null);
        initViews();
        bindListeners();
        setupViews();
        // initViews must precede both bindListeners calls, since the click listener is set on
        // continueButton, which is null until then.
        bindListeners(contentView);
        return contentView;
    }

    @Override
    public void initViews() {
        super.initViews();
        tipText1 = (TextView) contentView.findViewById(R.id.tv_info1);
        tipText2 = (TextView) contentView.findViewById(R.id.tv_info2);
        tipText3 = (TextView) contentView.findViewById(R.id.tv_info3);
        tipText4 = (TextView) contentView.findViewById(R.id.tv_info4);
        tipText5 = (TextView) contentView.findViewById(R.id.tv_info5);
        stepDot1 = contentView.findViewById(R.id.v_num1);
        stepDot2 = contentView.findViewById(R.id.v_num2);
        stepDot3 = contentView.findViewById(R.id.v_num3);
        stepDot4 = contentView.findViewById(R.id.v_num4);
        continueButton = (Button) contentView.findViewById(R.id.btn_continue);

        setBackVisible(contentView, false);
        setTitleBarVisible(contentView, true);
        setCloseVisible(contentView, true);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Continue does not pop this page; it asks the activity to show the direct device
        // selection step.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });
    }

    @Override
    public void goBack() {
        // The pop is skipped when the fragment is detached and getActivity() is null.
        super.goBack();
        if (getActivity() != null) {
            FragmentNavigator.popBackStack(getActivity());
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();
        applyBackground();
    }

    private void applyBackground() {
        // Each helper null-checks its views, so a missing id only leaves that view unstyled; text
        // comes before colour, and the button background and dots follow independently.
        initBluetoothAdapter();
        checkBluetoothAvailable();
        enableBluetooth();
        requestLocationPermission();
    }

    // Fills in the localized tip texts and the button label.
    private void initBluetoothAdapter() {
        // Tip keys skip newble_013, which labels the continue button instead.
        if (tipText1 != null) {
            tipText1.setText(SkinHelper.lookupString("newble_012"));
        }
        if (tipText2 != null) {
            tipText2.setText(SkinHelper.lookupString("newble_014"));
        }
        if (tipText3 != null) {
            tipText3.setText(SkinHelper.lookupString("newble_015"));
        }
        if (tipText4 != null) {
            tipText4.setText(SkinHelper.lookupString("newble_016"));
        }
        if (tipText5 != null) {
            tipText5.setText(SkinHelper.lookupString("newble_017"));
        }
        if (continueButton != null) {
            continueButton.setText(SkinHelper.lookupString("newble_013"));
        }
    }

    private void checkBluetoothAvailable() {
        // Only the first tip uses the primary text colour; tips two to five use the secondary one.
        if (tipText1 != null) {
            tipText1.setTextColor(ThemeColors.primaryTextColor);
        }
        if (tipText2 != null) {
            tipText2.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (tipText3 != null) {
            tipText3.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (tipText4 != null) {
            tipText4.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (tipText5 != null) {
            tipText5.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (continueButton != null) {
            // Button text takes the theme's button text colour, separate from the tip colours.
            continueButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    private void requestLocationPermission() {
        // One GradientDrawable is built and set on all four dots, so they share one drawable
        // instance; it takes the width_2 dimension and the primary text colour for its sizing and
        // colour arguments, with 255 as the last.
        ShapeFactory shapeFactory = new ShapeFactory();
        GradientDrawable gradientDrawable = shapeFactory.createOval((int)WAApplication.appResources.getDimension(R.dimen.width_2)
                , ThemeColors.primaryTextColor, (int)WAApplication.appResources.getDimension(R.dimen.width_2)
                , true, ThemeColors.primaryTextColor, 255);
        // If createOval returns null, every dot keeps its existing background.
        if (gradientDrawable != null) {
            if (stepDot1 != null) {
                stepDot1.setBackground(gradientDrawable);
            }
            if (stepDot2 != null) {
                stepDot2.setBackground(gradientDrawable);
            }
            if (stepDot3 != null) {
                stepDot3.setBackground(gradientDrawable);
            }
            if (stepDot4 != null) {
                stepDot4.setBackground(gradientDrawable);
            }
        }
    }

    private void enableBluetooth() {
        // The colour list pairs the theme's normal and pressed button colours; it is applied only
        // when SkinHelper returns one, otherwise the mutated drawable is used untinted.
        ColorStateList colorList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        Resources res = this.getResources();
        Drawable deleteDrawable = res.getDrawable(R.drawable.btn_background);
        Drawable drawable = SkinHelper.mutateDrawable(deleteDrawable);
        if (colorList != null) {
            drawable = SkinHelper.tintDrawableWithList(drawable, colorList);
        }
        // A null drawable or a missing button leaves the button's background unchanged.
        if (drawable == null || continueButton == null)
            return;
        // Bounds are set to the drawable's minimum width and height before it becomes the
        // background.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        continueButton.setBackground(drawable);
    }

}

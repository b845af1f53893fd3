/*
 * Displays three help lines and a retry button whose texts come from SkinHelper. The retry button
 * and going back both replace this page with the setup-mode page through applyBackground.
 * initBluetoothAdapter only tints the retry button's background and text, after initViews has
 * found the views.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragBLELink2NoDevices extends FragBLELink2Base {

    ImageView backgroundIcon, icon;
    TextView info1Text,info2Text,info3Text;
    Button tryButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_blelink2_no_device, null);
        initViews();
        bindListeners();
        setupViews();
        return contentView;
    }

    @Override
    public void initViews() {
        super.initViews();
        backgroundIcon = (ImageView) contentView.findViewById(R.id.iv_icon_bg);
        icon = (ImageView) contentView.findViewById(R.id.iv_icon);
        tryButton = (Button) contentView.findViewById(R.id.btn_try);

        info1Text = (TextView) contentView.findViewById(R.id.tv_info1);
        info2Text = (TextView) contentView.findViewById(R.id.tv_info2);
        info3Text = (TextView) contentView.findViewById(R.id.tv_info3);

        tryButton.setText(SkinHelper.lookupString("newble_006"));

        info1Text.setText(SkinHelper.lookupString("newble_007"));
        info2Text.setText(SkinHelper.lookupString("newble_008"));
        info3Text.setText(SkinHelper.lookupString("newble_009"));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry opens the setup-mode page instead of scanning again here.
                applyBackground();
            }
        });
    }

    @Override
    public void setupViews() {
        super.setupViews();
        initBluetoothAdapter();
    }

    private void initBluetoothAdapter() {
        // Loads, mutates and tints a fresh button background, bounds it to its minimum size, then
        // applies it with the theme text color.
        ColorStateList btnTextColors = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        Drawable buttonDrawable = getResources().getDrawable(R.drawable.btn_background);
        buttonDrawable = SkinHelper.mutateDrawable(buttonDrawable);
        if (btnTextColors != null) {
            buttonDrawable = SkinHelper.tintDrawableWithList(buttonDrawable, btnTextColors);
        }
        if (buttonDrawable != null) {

            if (tryButton != null) {
                buttonDrawable.setBounds(0, 0, buttonDrawable.getMinimumWidth(), buttonDrawable.getMinimumHeight());
                tryButton.setBackground(buttonDrawable);
                tryButton.setTextColor(ThemeColors.buttonTextColor);
            }
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        // After the base class's handling, back also leads to the setup-mode page.
        applyBackground();
    }

    /**
     * The cast requires the host activity to be LinkDeviceAddActivity.
     */
    private void applyBackground() {
        FragBLELink2SetupMode frag = new FragBLELink2SetupMode();
        ((LinkDeviceAddActivity)getActivity()).replaceFragment(frag, true);
    }
}

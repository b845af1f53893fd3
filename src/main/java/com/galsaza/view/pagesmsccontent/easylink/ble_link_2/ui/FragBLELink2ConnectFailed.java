/*
 * Page shown after a device connection attempt failed. It shows the name given through
 * setDeviceName and offers three ways out. Try again returns to the password page for the same
 * BluetoothDevice. Continue disconnects through the activity's BleManager and jumps to the direct
 * device selection step. The feedback text opens FeedbackActivity. Buttons get skin-tinted
 * backgrounds and theme text colours.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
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
import com.zentalia.ble.service.BleManager;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

/**
 * Page shown when connecting the device failed
 */
public class FragBLELink2ConnectFailed extends FragBLELink2Base {
    TextView titleText;
    TextView infoText;
    TextView feedbackText;
    ImageView iconView;
    ImageView backgroundIcon;
    Button tryAgainButton;
    Button continueButton;
    /**
     * Taken from the hosting LinkDeviceAddActivity in initViews, if it is not already set.
     */
    BleManager linkController;
    BluetoothDevice device;
    /**
     * Empty by default, so the info line stays blank when setDeviceName is never called.
     */
    private String deviceName = "";


    /**
     * Must be called before onCreateView, because initViews copies the name into the view only at
     * that point.
     */
    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    /**
     * Used only to hand the device to the password page in goBack. It stays null if never set.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_blelink2_connect_failed, null);
        initViews();
        bindListeners();
        setupViews();
        return contentView;
    }

    @Override
    public void initViews() {
        super.initViews();
        backgroundIcon = (ImageView) contentView.findViewById(R.id.iv_icon_bg);
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        titleText = (TextView) contentView.findViewById(R.id.tv_info1);
        infoText = (TextView) contentView.findViewById(R.id.tv_info2);
        feedbackText = (TextView) contentView.findViewById(R.id.tv_info3);
        tryAgainButton = (Button) contentView.findViewById(R.id.btn_try);
        continueButton = (Button) contentView.findViewById(R.id.btn_continue);

        titleText.setText(SkinHelper.lookupString("newble_032"));
        infoText.setText(deviceName);
        feedbackText.setText(SkinHelper.lookupString("newble_033"));
        tryAgainButton.setText(SkinHelper.lookupString("newble_006"));
        continueButton.setText(SkinHelper.lookupString("newble_013"));

        // The cast assumes a LinkDeviceAddActivity host. The controller is looked up once and
        // reused if the view is created again.
        if (linkController == null) {
            linkController = ((LinkDeviceAddActivity) getActivity()).getLinkManager();
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try again reuses goBack, so both lead to the same password page.
                goBack();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the jump to device selection go ahead even when no
                // controller was found.
                if (linkController != null)
                    linkController.disconnect();
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });

        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
                }
            }
        });
    }

    @Override
    public void setupViews() {
        super.setupViews();
        applyTextColors();
        styleTryButton();
        styleContinueButton();
    }

    private void applyTextColors() {
        // Each null check skips a view the layout does not provide.
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.primaryTextColor);
        }
        if (infoText != null) {
            infoText.setTextColor(ThemeColors.primaryTextColor);
        }
        if (feedbackText != null) {
            feedbackText.setTextColor(ThemeColors.hintTextColor);
        }
        if (tryAgainButton != null) {
            tryAgainButton.setTextColor(ThemeColors.buttonTextColor);
        }
        if (continueButton != null) {
            continueButton.setTextColor(ThemeColors.hintTextColor);
        }
    }

    private void styleTryButton() {
        // The colour list is built from the two theme gradient colours. When it is null, the
        // drawable keeps its untinted look.
        ColorStateList colorStateList = SkinHelper.createPressedColorList(ThemeColors.gradientStart,ThemeColors.gradientEnd);

        Drawable d = getResources().getDrawable(R.drawable.btn_background);
        // The resource drawable goes through mutateDrawable before tinting. Its bounds are then
        // set to its minimum size before it becomes the button background.
        d = SkinHelper.mutateDrawable(d);
        if(colorStateList !=null)
            d = SkinHelper.tintDrawableWithList(d, colorStateList);
        if (d != null && tryAgainButton != null) {
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tryAgainButton.setBackground(d);
        }
    }

    private void styleContinueButton() {
        ColorStateList colorStateList = SkinHelper.createPressedColorList(ThemeColors.gradientStart,ThemeColors.gradientEnd);
        // Same steps as styleTryButton, but using btn_background2 for the Continue button.
        Drawable d = getResources().getDrawable(R.drawable.btn_background2);
        d = SkinHelper.mutateDrawable(d);
        if(colorStateList !=null)
            d = SkinHelper.tintDrawableWithList(d, colorStateList);

        if (d != null && continueButton != null) {
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            continueButton.setBackground(d);
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            // Builds a new password page for the stored device with setCloseOnDone(true) and swaps
            // it in. This is skipped when the fragment is detached.
            FragBLELink2InputPassword f = new FragBLELink2InputPassword();
            f.setDevice(device);
            f.setCloseOnDone(true);
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, false);
        }
    }
}

/*
 * Shows the first step of BLE setup: an icon, instructions and a next button. On every resume it
 * calls ensureLocationPermission. Next opens FragBLELink2Searching when Bluetooth is already on,
 * otherwise FragBLELink2BTPermission. Back closes the whole activity if DeviceRegistry already
 * holds devices, otherwise it sends the activity to its LINK_DEVICES_SEARCH step.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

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
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragBLELink2SetupMode extends FragBLELink2Base
{
    ImageView iconView;
    TextView infoText;
    Button nextButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: bindListeners() sets a listener on nextButton, which stays null until
        // initViews has run.
        contentView = inflater.inflate(R.layout.frag_blelink2_setup_mode, null);
        initViews();
        bindListeners();
        setupViews();
        bindListeners(contentView);
        return contentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ensureLocationPermission();
    }

    @Override
    public void initViews() {
        super.initViews();
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        infoText = (TextView) contentView.findViewById(R.id.tv_info1);
        nextButton = (Button) contentView.findViewById(R.id.btn_next);
        // Both texts come from SkinHelper string keys, not from Android resources.
        nextButton.setText(SkinHelper.lookupString("newble_002"));
        infoText.setText(SkinHelper.lookupString("newble_001"));

        // Back is hidden and close shown, so leaving this step goes through the title bar's close
        // control.
        setBackVisible(contentView, false);
        setTitleBarVisible(contentView, true);
        setCloseVisible(contentView, true);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bluetooth is checked at click time, so turning it on after the page opened is
                // respected.
                if (isBluetoothEnabled()) {
                    initBluetoothAdapter();
                } else {
                    FragBLELink2BTPermission fragBLELink2BTPermission = new FragBLELink2BTPermission();
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragBLELink2BTPermission, true);
                }
            }
        });
    }

    @Override
    public void setupViews() {
        super.setupViews();
        applyBackground();
    }

    private void applyBackground() {
        if (infoText != null) {
            infoText.setTextColor(ThemeColors.primaryTextColor);
        }
        if (nextButton != null) {
            nextButton.setTextColor(ThemeColors.primaryTextColor);
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        // With known devices the add-device activity closes; with none the user lands on the
        // activity's search step instead of leaving it.
        if (DeviceRegistry.getInstance().hasDevices()) {
            if (getActivity() != null) {
                // The finish call is guarded for a detached fragment, but the else branch casts
                // getActivity() without that check.
                getActivity().finish();
            }
        } else {
            ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    /**
     * Only navigates: it replaces this page with FragBLELink2Searching, which starts a scan in its
     * onBluetoothReady.
     */
    private void initBluetoothAdapter() {
        FragBLELink2Searching fragBLELink2Searching = new FragBLELink2Searching();
        ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragBLELink2Searching, true);
    }

}

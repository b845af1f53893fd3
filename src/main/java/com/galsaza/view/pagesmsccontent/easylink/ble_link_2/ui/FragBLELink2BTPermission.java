/*
 * Rationale page asking the user to switch Bluetooth on. It fills a localized title and subtitle
 * and hides Next. On every resume it checks the adapter and moves on to FragBLELink2Searching once
 * Bluetooth is on.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

/**
 * Bluetooth Permission Rationale Page
 */
public class FragBLELink2BTPermission extends FragBLELink2Base {
    TextView titleText;
    TextView subtitleText;
    ImageView iconView;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.frag_blelink2_bt_permission, null);

        // Order matters: initViews finds the text views that setupViews colours. setupViews also
        // applies the skin background to contentView, which must already be inflated.
        initViews();
        bindListeners();
        setupViews();
        setupNavButtons(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to this page after Bluetooth was turned on elsewhere
        // advances automatically. While Bluetooth is off the page stays.
        if (isBluetoothEnabled()) {
            AppLog.logger.log("BLE-SETUP", getTagName() + " BLE Enable");
            FragBLELink2Searching f = new FragBLELink2Searching();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, true);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        titleText = (TextView) contentView.findViewById(R.id.tv_info1);
        subtitleText = (TextView) contentView.findViewById(R.id.tv_info2);
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);

        titleText.setText(SkinHelper.lookupString("newble_003"));
        subtitleText.setText(SkinHelper.lookupString("newble_004"));

        // The page offers Back and a title but no Next button.
        setNextVisible(contentView, false);
        setTitleShown(contentView, true);
        setPrevVisible(contentView, true);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        updateTextColors();
    }

    private void updateTextColors() {
        titleText.setTextColor(ThemeColors.primaryTextColor);
        subtitleText.setTextColor(ThemeColors.secondaryTextColor);
    }

    @Override
    public void goBack() {
        super.goBack();
        // Hands navigation to FragmentNavigator for the hosting activity after the base goBack. It
        // is skipped when the fragment is detached.
        if (getActivity() != null) {
            FragmentNavigator.goBack(getActivity());
        }
    }
}

/*
 * Shows the "no Wi-Fi" step of BLE setup and moves on by itself once Wi-Fi is on. On every resume
 * it asks the system WifiManager whether Wi-Fi is enabled; if so it replaces itself with
 * FragBLELink2InputPassword, handing over the BluetoothDevice stored by setBluetoothDevice. Until
 * then it only logs. initViews finds the views, fills localized texts and registers a one-shot
 * layout listener that places the SSID hint over the Wi-Fi icon once real sizes are known.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragBLELink2NoWiFi extends FragBLELink2Base {

    TextView infoText1, infoText2;
    ImageView iconView;
    TextView ssidHintView;
    /**
     * Set from outside through setBluetoothDevice; if it was never set, the password page receives
     * null.
     */
    BluetoothDevice bluetoothDevice;

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run first: setupViews colours the views it looks up, and its null checks
        // would just skip the colouring otherwise.
        contentView = inflater.inflate(R.layout.frag_blelink2_no_wifi, null);
        initViews();
        bindListeners();
        setupViews();
        bindListeners(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, not once, so coming back to this page after Wi-Fi has been
        // switched on advances the flow.
        WifiManager wifiManager = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        boolean enabled = wifiManager.isWifiEnabled();
        if (enabled) {
            AppLogger.log("BLE-SETUP", getLogTag() + " no wi-fi --> input password");
            FragBLELink2InputPassword page = new FragBLELink2InputPassword();
            // Only the device is carried forward; nothing else from this page reaches the password
            // step.
            page.setDevice(bluetoothDevice);
            ((LinkDeviceAddActivity)getActivity()).replaceFragment(page, false);
        }
        else {
            AppLogger.log("BLE-SETUP", getLogTag() + " no wi-fi");
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        infoText1 = (TextView) contentView.findViewById(R.id.tv_info1);
        infoText2 = (TextView) contentView.findViewById(R.id.tv_info2);
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        ssidHintView = (TextView) contentView.findViewById(R.id.tvt_ssid_hint);
        infoText1.setText(SkinHelper.lookupString("newble_018"));
        infoText2.setText(SkinHelper.lookupString("newble_019"));
        ssidHintView.setText(SkinHelper.lookupString("newble_020"));

        setBackVisible(contentView, false);
        setTitleBarVisible(contentView, true);
        setCloseVisible(contentView, true);

        iconView.setImageResource(R.drawable.network_wifilist_n);
        // View sizes are zero before layout, so positioning waits for a global layout pass.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // "this" is the anonymous listener, passed so positionSsidHint can unregister it
                // after a successful placement.
                positionSsidHint(this);
            }
        });
    }

    // Places the SSID hint over the icon, using fixed ratios of the icon drawable's size.
    private void positionSsidHint(ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Margins are fixed fractions of the drawable's intrinsic size plus half the extra room
        // the ImageView has around it. Example: drawable 200x100 in a 300x100 view gives left
        // 0.3343*200 + 100/2 = 116.86 -> 116, top 0.49107*100 = 49.107 -> 49, right 0.23239*200 +
        // 50 = 96.478 -> 96, height 35.71 -> 35.
        int iconViewHeight = iconView.getHeight();
        int iconViewWidth = iconView.getWidth();
        Drawable drawable = iconView.getDrawable();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        float left = 0.3343f * intrinsicWidth;
        // An offset is added only when the view is wider than the drawable; a narrower view
        // subtracts nothing. The halving is integer division, so an odd surplus of 101 adds 50.
        if (iconViewWidth > intrinsicWidth) {
            left += (iconViewWidth - intrinsicWidth) / 2;
        }
        float top = 0.49107f * intrinsicHeight;
        if (iconViewHeight > intrinsicHeight) {
            top += (iconViewHeight - intrinsicHeight) / 2;
        }
        float right = 0.23239f * intrinsicWidth;
        if (iconViewWidth > intrinsicWidth) {
            right += (iconViewWidth - intrinsicWidth) / 2;
        }
        float height = 0.35710f * intrinsicHeight;

        if (ssidHintView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ssidHintView.getLayoutParams();
            // Width does not scale with the icon; it always comes from the width_100 dimension.
            layoutParams.width = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_100);
            layoutParams.height = (int)height;
            layoutParams.topMargin = (int)top;
            layoutParams.rightMargin = (int)right;
            layoutParams.leftMargin = (int)left;
            ssidHintView.setLayoutParams(layoutParams);

            // Removal sits inside the null check, so the listener stays registered while the hint
            // view is missing.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            FragmentNavigator.popBackStack(getActivity());
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        applyBackground();
    }

    /**
     * Sets text colours only: the theme's primary text colour for both info lines, and the black
     * colour resource for the SSID hint.
     */
    private void applyBackground() {
        if (infoText1 != null) {
            infoText1.setTextColor(ThemeColors.primaryTextColor);
        }
        if (infoText2 != null) {
            infoText2.setTextColor(ThemeColors.primaryTextColor);
        }
        if (ssidHintView != null) {
            ssidHintView.setTextColor(WAApplication.appResources.getColor(R.color.black));
        }
    }
}

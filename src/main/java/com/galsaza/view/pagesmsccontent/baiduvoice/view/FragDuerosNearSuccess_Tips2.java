/*
 * Final page of the near-login success flow, reached from FragDuerosNearSuccess_Tips1. It shows
 * the device name and lets the user leave the flow. View setup runs in the order initView,
 * bindSlots, initUtils. Because initUtils runs last, its decision on whether the settings icon is
 * visible overrides the INVISIBLE set in initView. The Next button picks its exit from
 * dataInfo.fromAddr and the type of the hosting activity, and the settings icon calls the base
 * class's openExtension.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import config.AppConfig;
import config.ThemeColors;

public class FragDuerosNearSuccess_Tips2 extends FragDuerosBase {

    private TextView deviceNameView;
    private ImageView settingImage;

    Button nextButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_final, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // getActivity returns null once the fragment is detached; in that case Next does
            // nothing.
            FragmentActivity activity = getActivity();
            if (v == nextButton) {

                if (activity != null) {
                    // With fromAddr 1, the direct network-switch page replaces this one only when
                    // all three conditions hold: the config flag is set, WifiHelper reports a
                    // connection to the device, and the host is a LinkDeviceAddActivity. Otherwise
                    // the activity is finished.
                    if (dataInfo.fromAddr == 1) {
                        if (AppConfig.enableDirectSwitchNetwork && WifiHelper.isConnectedToDevice() && activity instanceof LinkDeviceAddActivity) {
                            FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                            ((LinkDeviceAddActivity) activity).replaceFragment(frag, false);
                        } else {
                            activity.finish();
                        }
                    } else if (dataInfo.fromAddr == 0) {
                        // With fromAddr 0, only a MusicContentPagersActivity host reacts, by
                        // showing its right page. fromAddr 2 finishes the activity, and any other
                        // value leaves the page as it is.
                        if (activity instanceof MusicContentPagersActivity) {

                            ((MusicContentPagersActivity) activity).showRightPage(true);
                        }
                    } else if (dataInfo.fromAddr == 2) {
                        activity.finish();
                    }
                }
            } else if (v == settingImage) {
                openExtension();
            }
        }
    };


    @Override
    public void initView() {
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        settingImage = (ImageView) rootView.findViewById(R.id.dueros_setting);
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);

        initPageView(rootView);
        nextButton.setText(SkinHelper.lookupString("dueros_Next"));
        // This hides the icon only until initUtils runs, because applyButtonStyle sets its final
        // visibility.
        settingImage.setVisibility(View.INVISIBLE);

        // The title falls back to the SSID when Name is blank. dataInfo must already be set,
        // because it is read without a null check.
        if (dataInfo.deviceItem != null && dataInfo.deviceItem != null) {
            String name = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(name)) {
                name = dataInfo.deviceItem.ssidName;
            }


            if (deviceNameView != null) {
                FontManager.setTextWithStyle(deviceNameView, name, 0);
            }
        }
    }


    @Override
    public void bindSlots() {
        nextButton.setOnClickListener(clickListener);
        settingImage.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        applyButtonStyle();
    }


    /**
     * The Next background is tinted with the theme's normal/pressed colours. INVISIBLE keeps the
     * settings icon's layout space when the config flag is off.
     */
    private void applyButtonStyle() {
        Resources devResources = WAApplication.instance.getResources();

        Drawable bgDrawable = devResources.getDrawable(R.drawable.alexa_button1);
        bgDrawable = SkinHelper.mutateDrawable(bgDrawable);
        ColorStateList colors = SkinHelper.createPressedColorList(ThemeColors.themeColor, ThemeColors.themePressedColor);
        bgDrawable = SkinHelper.tintDrawableWithList(bgDrawable, colors);
        if (nextButton != null && bgDrawable != null) {
            nextButton.setBackground(bgDrawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

        if (AppConfig.enableDeviceSettings) {
            settingImage.setVisibility(View.VISIBLE);
        } else {
            settingImage.setVisibility(View.INVISIBLE);
        }
    }
}

/*
 * First of the Dueros success tip pages: it fills labels and tips from keyed strings, shows the
 * device name, and styles a Next button and an optional settings icon. onCreateView runs initView,
 * bindSlots and initUtils in that order; initView also calls initPageView for the shared
 * background and header. Next pushes FragDuerosFarSuccess_Tips2 with the same data, login and
 * Alexa config objects, and the settings icon opens the extension page through openExtension.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;
import config.ThemeColors;

public class FragDuerosFarSuccess_Tips1 extends FragDuerosBase {
    Button nextButton;
    private TextView labelView,labelView2, deviceNameView, tipText1, tipText2, tipText3, tipText4;
    private ImageView  settingIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_tips1, container, false);

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        deviceNameView = (TextView)rootView.findViewById(R.id.device_name);
        settingIcon = (ImageView)rootView.findViewById(R.id.dueros_setting);
        nextButton = (Button)rootView.findViewById(R.id.vbtn1);

        // Called once the layout is inflated, so the shared header styling and background apply to
        // this page's views.
        initPageView(rootView);
        labelView = (TextView)rootView.findViewById(R.id.vtxt_label);
        labelView2 = (TextView)rootView.findViewById(R.id.vtxt_label2);
        tipText1 = (TextView)rootView.findViewById(R.id.vtxt1);
        tipText2 = (TextView)rootView.findViewById(R.id.vtxt2);
        tipText3 = (TextView)rootView.findViewById(R.id.vtxt3);
        tipText4 = (TextView)rootView.findViewById(R.id.vtxt4);

        // Every text on the page comes from SkinHelper.lookupString by key instead of from the
        // layout's defaults.
        labelView.setText(SkinHelper.lookupString("dueros_OK_title"));
        labelView2.setText(SkinHelper.lookupString("dueros_you_can_ask_dueros"));

        tipText1.setText(SkinHelper.lookupString("dueros_far_tips1_tips1"));
        tipText2.setText(SkinHelper.lookupString("dueros_far_tips1_tips2"));
        tipText3.setText(SkinHelper.lookupString("dueros_far_tips1_tips3"));
        tipText4.setText(SkinHelper.lookupString("dueros_far_tips1_tips4"));
        nextButton.setText(SkinHelper.lookupString("dueros_Next"));

        // Reads dataInfo without a null check, so setDataInfo must be called before the view is
        // created. The name shown is the device's Name, or its ssidName when StringUtils reports
        // Name as blank; for example, an empty Name with an ssid set shows the ssid.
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
        // One listener serves both views, and onClick tells them apart by comparing identity.
        nextButton.setOnClickListener(clickListener);
        settingIcon.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        applyStyle();
    }

    /**
     * Tints the alexa_button1 drawable with separate normal and pressed background colors so that
     * Next shows press feedback. The background and text color are set only when both the button
     * and the tinted drawable are non-null.
     */
    private void applyStyle() {
        Drawable drawable = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
        ColorStateList colorList = SkinHelper.createPressedColorList(ThemeColors.buttonBgColor, ThemeColors.buttonBgPressedColor);
        drawable = SkinHelper.tintDrawableWithList(drawable, colorList);
        if (nextButton != null && drawable != null) {
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when the
        // setting is off.
        settingIcon.setVisibility(AppConfig.duerosSettingEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Next builds the second tip page with the same three objects this page holds, so that page
     * sees the same device, login and config state.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                FragDuerosFarSuccess_Tips2 tips = new FragDuerosFarSuccess_Tips2();
                tips.setDataInfo(dataInfo);
                tips.setLoginInfo(loginInfo);
                tips.setAlexaConfig(alexaConfig);
                FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, tips, false);
            }
            else if (v == settingIcon) {
                openExtension();
            }

        }
    };
}

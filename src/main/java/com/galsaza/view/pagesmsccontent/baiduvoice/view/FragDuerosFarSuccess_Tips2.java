/*
 * Second success tip page: it shows the device name, a microphone tip, an animation or still
 * images, a Next button and an optional settings icon. onCreateView runs initView, bindSlots and
 * initUtils in order; initView applies the shared background and header through initPageView and
 * then picks the animation. Pressing Next leaves the tip flow in the way dataInfo.fromAddr
 * selects: it finishes the activity, switches to a network-switch fragment, or shows the music
 * activity's right page. The settings icon opens the extension page through openExtension.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaDeviceUtils;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.AlexaConfig;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import config.AppConfig;
import config.ThemeColors;

public class FragDuerosFarSuccess_Tips2 extends FragDuerosBase {
    Button nextButton;
    private TextView deviceNameView;
    private ImageView imageView1, imageView2, imageView3, settingIcon;
    private TextView closeMicText;

    /**
     * These setters assign the same shared fields as the base setters, which the first tip page
     * calls before pushing this page.
     */
    @Override
    public void setAlexaConfig(AlexaConfig config) {
        alexaConfig = config;
    }

    @Override
    public void setDataInfo(DuerosDataInfo info) {
        dataInfo = info;
    }

    @Override
    public void setLoginInfo(DuerosLoginInfo info) {
        loginInfo = info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_tips2, container, false);

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        settingIcon = (ImageView) rootView.findViewById(R.id.dueros_setting);
        closeMicText = (TextView) rootView.findViewById(R.id.vtxt_close_microphone);
        imageView1 = (ImageView)rootView.findViewById(R.id.vimg1);
        imageView2 = (ImageView)rootView.findViewById(R.id.vimg2);
        imageView3 = (ImageView)rootView.findViewById(R.id.vimg3);
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);

        // Runs after the views are found, so the shared background and header styling apply before
        // the texts and animation are set.
        initPageView(rootView);
        closeMicText.setText(SkinHelper.lookupString("dueros_far_tips2_tips1"));
        nextButton.setText(SkinHelper.lookupString("dueros_Next"));

        // Reads dataInfo without a null check, so it must be set before the view is created; a
        // blank Name falls back to ssidName, as on the first tip page.
        if (dataInfo.deviceItem != null && dataInfo.deviceItem != null) {
            String name = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(name)) {
                name = dataInfo.deviceItem.ssidName;
            }
            if (deviceNameView != null) {
                FontManager.setTextWithStyle(deviceNameView, name, 0);
            }
        }

        showAnimation();
    }

    /**
     * Chooses the visual by resource name at runtime. getIdentifier returns 0 when no drawable of
     * that name is packaged, so the order is alexa_anim_far, then amazon_alexa_001, and only when
     * neither exists the three still images. A build that ships alexa_anim_far therefore never
     * shows the still images.
     */
    private void showAnimation() {
        int resId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far", "drawable", WAApplication.instance.getPackageName());
        if (resId != 0) {
            playGif(resId);
        }
        else {
            resId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
            if (resId != 0) {
                playGif(resId);
            }
            else {
                showAmazonImages();
            }
        }
    }

    private void showAmazonImages() {
        // Passes the device item and the three image views to AlexaDeviceUtils, which decides what
        // they show.
        AlexaDeviceUtils.showSuccessImages(dataInfo.deviceItem, imageView1, imageView2, imageView3);
    }

    /**
     * Hides the three still image views before showing the GifView, so only the animation is
     * visible. The gif view is used without a null check, so the layout must contain it.
     */
    private void playGif(int resId) {
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.GONE);
        imageView3.setVisibility(View.GONE);

        GifView gifView = (GifView)rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(resId);
    }

    @Override
    public void bindSlots() {
        nextButton.setOnClickListener(clickListener);
        settingIcon.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        applyStyle();
    }

    /**
     * Same styling as the first tip page: a tinted alexa_button1 background with pressed feedback,
     * and a settings icon that keeps its space when the setting is off.
     */
    private void applyStyle() {
        Drawable drawable = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
        ColorStateList colorList = SkinHelper.createPressedColorList(ThemeColors.buttonBgColor, ThemeColors.buttonBgPressedColor);
        drawable = SkinHelper.tintDrawableWithList(drawable, colorList);
        if (nextButton != null && drawable != null) {
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

        settingIcon.setVisibility(AppConfig.duerosSettingEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fetched once for every branch. Each Next branch below needs it and does nothing when
            // the fragment has no activity.
            FragmentActivity activity = getActivity();
            if (v == nextButton) {
                if (activity != null) {
                    // leave the flow depending on where it was opened from
                    if (dataInfo.fromAddr == 1) {
                        // The network-switch fragment is used only when three conditions hold: the
                        // feature flag is on, WifiHelper reports the phone connected to the
                        // device, and the host is LinkDeviceAddActivity. If any of them fails, the
                        // activity is finished instead.
                        if (AppConfig.androidOSwitchNetworkEnabled && WifiHelper.isConnectedToDevice() && activity instanceof LinkDeviceAddActivity) {
                            FragDirectSwitchNetwork_Android_O switchFrag = new FragDirectSwitchNetwork_Android_O();
                            ((LinkDeviceAddActivity)activity).replaceFragment(switchFrag, false);
                        }
                        else {
                            activity.finish();
                        }
                    }
                    else if (dataInfo.fromAddr == 0) {
                        // For fromAddr 0 the activity stays open. A MusicContentPagersActivity
                        // host shows its right page, and any other host gets no effect from Next.
                        if (activity instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity)activity).showRightPage(true);
                        }
                    }
                    else if (dataInfo.fromAddr == 2) {
                        // fromAddr 2 finishes the activity. A value other than 0, 1 or 2 makes
                        // Next do nothing.
                        activity.finish();
                    }
                }
            }
            else if (v == settingIcon) {
                // Opens the extension page with this page's dataInfo. It does nothing if dataInfo
                // is null or the fragment has no activity.
                openExtension();
            }
        }
    };
}
